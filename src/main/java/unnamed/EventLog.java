package unnamed;

import java.util.Vector;

// Relays pointer events to the registered PointerListeners through the
// task scheduler.
public final class EventLog extends ListenerList {
	public static boolean muted = false;
		
	public static EventLog instance = null;

	/**
	 * The argument is not used; init() only requires it to be nonzero.
	 */
	private EventLog(int unusedQueueHint) {
		super(new Vector());
		}
		
	public static void init(int queueSizeHint) {
		// A zero hint leaves instance null, which makes post(), add() and remove() do nothing.
		if ((instance == null) && (queueSizeHint != 0)) {
			instance = new EventLog(queueSizeHint);
			}
		}
		
	// Delivers an event of the given kind (1, 2 or 4) to every listener.
	public static void post(final int kind, final int x, final int y) {
		// Events are dropped, not queued, while the scheduler is busy or muted; Transition mutes
		// the log during a slide.
		if (TaskScheduler.current.busy || muted) {
			return;
			}
		else if (instance != null) {
			// The listener list is read when the task runs, not at post time, so listeners added
			// before then also receive the event. Any kind other than 1, 2 or 4 is ignored.
			ScheduledTask eventTask = new ScheduledTask() {
				public final void run() {
					switch (kind) {
						case 1:
							for (int i = 0; i < instance.listeners.size(); i++) {
								((PointerListener) instance.listeners.elementAt(i)).pointerDragged(x, y);
								}
							break;
						case 2:
							for (int i = 0; i < instance.listeners.size(); i++) {
								((PointerListener) instance.listeners.elementAt(i)).pointerPressed(x, y);
								}
							break;
						case 4:
							for (int i = 0; i < instance.listeners.size(); i++) {
								((PointerListener) instance.listeners.elementAt(i)).pointerReleased(x, y);
								}
							break;
						}
					}
				};
				
			TaskScheduler.schedule(eventTask, 0L);
			}
		}
		
	// Registers a PointerListener.
	public static void add(Object listener) {
		if (instance != null) {
			instance.addListener(listener);
			}
		}
		
	// Unregisters a PointerListener.
	public static void remove(Object listener) {
		if (instance != null) {
			instance.removeListener(listener);
			}
		}
		
	// While set, post(int, int, int) delivers nothing.
	public static void setMuted(boolean state) {
		muted = state;
		}
	}
