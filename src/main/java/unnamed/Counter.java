package unnamed;

/**
 * Holds a single shared static value.
 */
public abstract class Counter {
  public static int value;
  public static int getValue() { return value; }
}
