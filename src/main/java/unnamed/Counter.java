package unnamed;

/**
 * Holds the shared device id that selects device-specific paths and behaviour.
 */
public abstract class Counter {
  public static int deviceId;
  public static int getDeviceId() { return deviceId; }
}
