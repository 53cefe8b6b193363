/*
 * Keeps a value and extent clamped inside a min-max range. After each setRange it hands itself to
 * every item in the inherited listener vector, casting each item to TextAreaView.
 */
package unnamed;

import com.pelbelor.pia.ListenerSet;
import java.util.Vector;

/**
 * Bounded value range; every registered listener is told about each change.
 */
public final class RangeModel extends ListenerSet {
  public RangeModel() {
    this(0, 0, 0, 0);
  }

  private RangeModel(final int initialValue, final int extent, final int min, final int max) {
    super(new Vector());
    setRange(0, 0, 0, 0);
  }

  public final float getValueRatio() {
    // Divides the raw value, not value minus min, by the range width, and returns 0 for an empty
    // range.
    return max - min == 0 ? 0 : (float)value/(float)(max-min);
  }

  public final float getExtentRatio() {
    return (float)extent/(float)(max - min);
  }

  public final void setRange(final int value, final int extent, final int min, final int max) {
    // Only min is swapped down when the bounds are reversed, and max is stored as given. Extent is
    // clamped to 0..max-min, then value is raised to min or lowered so value+extent stays within
    // max: setRange(95, 10, 0, 100) stores value 90.
    final int newMin = (max < min) ? max : min;
    final int newExtent = (extent < 0)
      ? 0
      : ((extent > (max - newMin)) ? (max - newMin) : extent);
    final int newValue = (value < newMin)
      ? newMin
      : (((value + newExtent) > max) ? (max - newExtent) : value);

    previousValue = this.value;
    this.min = newMin;
    this.max = max;
    this.value = newValue;
    this.extent = newExtent;

    for (int i = 0; i < items.size(); ++i) {
      ((TextAreaView)items.elementAt(i)).onScrollChanged(this);
    }
  }

  public final void setValue(final int value) {
    setRange(value, extent, min, max);
  }

  public final String toString() {
    return "value " + value + "(" + previousValue + ") " + " extent " + extent + " min " + min + " max " + max;
  }

  private int min;
  private int max;
  protected int value;
  private int previousValue;
  private int extent;
}
