/*
 * Static helpers that reverse a java.util.Vector in place and append the elements of another
 * Vector or an array to one.
 */
package unnamed;

import java.util.Vector;

public final class VectorUtils {
  public static final void reverse(final Vector vector) {
    for (int i = 0; i < vector.size(); ++i) {
      // Moves element i to the front, where it then also sits at i+1, and that copy is removed.
      // [a,b,c] passes through [a,b,c] and [b,a,c] to end as [c,b,a].
      vector.insertElementAt(vector.elementAt(i), 0);
      vector.removeElementAt(i + 1);
    }
  }

  public static final void appendAll(final Vector target, final Vector source) {
    // The count is read once, so appending a Vector to itself copies each original element once.
    for (int i = 0, count = source.size(); count-- > 0;) {
      target.addElement(source.elementAt(i++));
    }
  }

  public static final void appendArray(final Vector target, final Object[] source) {
    for (int i = 0; i < source.length; i++) {
      target.addElement(source[i]);
    }
  }
}
