package unnamed;

import java.util.Vector;

public final class VectorUtils {
  /**
   * Reverses in place. Each pass moves element i to the front, so this takes quadratic time.
   */
  public static final void reverse(final Vector s) {
    for (int i = 0; i < s.size(); ++i) {
      s.insertElementAt(s.elementAt(i), 0);
      s.removeElementAt(i + 1);
    }
  }

  public static final void appendAll(final Vector d, final Vector s) {
    // The count is read once, so passing the same vector twice doubles it instead of looping
    // forever.
    for (int i = 0, count = s.size(); count-- > 0;) {
      d.addElement(s.elementAt(i++));
    }
  }

  public static final void appendArray(final Vector d, final Object[] s) {
    for (int i = 0; i < s.length; i++) {
      d.addElement(s[i]);
    }
  }
}
