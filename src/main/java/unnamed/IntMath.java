package unnamed;

public final class IntMath {
  // integer division rounded up, for positive operands
  public static final int ceilDiv(int a, int b) {
    // For example, 7 / 2 gives (7 + 1) / 2 = 4. a + b - 1 can overflow when a is near
    // Integer.MAX_VALUE.
    return (a + b - 1)/b;
  }

}
