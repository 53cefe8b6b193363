/*
 * Runs one worker thread that executes Tasks in due-time order and handles pause, resume and stop
 * for the program. Pending tasks live in two parallel static arrays sorted by absolute due time
 * and guarded by the static lock; other threads schedule or cancel under that lock and wake the
 * worker with notify. The constructor publishes the instance, startThread launches run, which
 * first builds the named main class, and requestStop with joinThread ends it, after shutdown has
 * told each pause-aware listener and then the MIDlet.
 */
package com.pelbelor.pia;

import java.util.Vector;

public final class Scheduler extends ListenerSet implements Runnable {
    private Thread thread = new Thread(this);
    private static Object lock = new Object ();
    /**
     * Entry i of tasks and of dueTimes describe the same task; only indices below taskCount are
     * live.
     */
    private static Task[] tasks = new Task[20];
    private static long[] dueTimes = new long[20];
    private static int taskCount = 0;
    private boolean stopped, pausePending;
    protected boolean paused;
    private boolean pauseDisabled;
    private String mainClassName;
    private MainCanvas host;
    protected static Scheduler instance = null;
    private static long lastTick;
    private static long activeTime;

    protected Scheduler (String mainClassName, MainCanvas host) {
        super (new Vector ()); // vector of pause aware objects
        instance = this;
        this.mainClassName = mainClassName;
        this.host = host;
    }
    protected static void startThread () { instance.thread.start(); }
    protected static void joinThread () {
	try {
	    instance.thread.join ();
	} catch (InterruptedException ex) {
	}
    }

    private static void removeTask (Task t) {
        if (taskCount == 0) {
            return;
        }
        int dueIndex;
        // Linear search for the first matching entry; a task not found leaves the queue as it is.
        for (dueIndex = 0; t != tasks[dueIndex]; dueIndex++) {
            if (dueIndex >= taskCount) {
                return;
            }
        }
        removeTaskAt (dueIndex);
    }
    private static void removeTaskAt (int dueIndex) {
        if (taskCount == 0) {
            return;
        }
        if (dueIndex >= taskCount) {
            return;
        }
        // Shifts later entries down one place; reading index taskCount stays in bounds because
        // scheduleTask keeps spare slots.
        for (int i = dueIndex; i < taskCount; i++) {
            tasks[i] = tasks[i + 1];
            dueTimes[i] = dueTimes[i + 1];
        }
        taskCount--;
        // Shrinks by 40 slots once more than 40 are unused and over 20 tasks remain; e.g. length
        // 80 with 39 tasks becomes length 40.
        if ((tasks.length - 40 > taskCount) && (taskCount > 20)) {
            Task[] a = new Task[tasks.length - 40];
            System.arraycopy (tasks, 0, a, 0, taskCount);
            tasks = a;
            long[] b = new long[dueTimes.length - 40];
            System.arraycopy (dueTimes, 0, b, 0, taskCount);
            dueTimes = b;
        }
    }
    public static void addListener (Object o) {	instance.addItem (o); } // these are for pause aware objects only
    public static void removeListener (Object o) { instance.removeItem (o); }

    public static void setPauseDisabled (boolean disabled) { instance.pauseDisabled = disabled; }
    public static void requestStop () {
	// The unsynchronised check only skips taking the lock once a stop is set.
	if (instance.stopped) {
	    return;
	}
        synchronized (lock) {
            instance.stopped = true;
            lock.notify ();
        }
    }
    public static void requestPause () {
        synchronized (lock) {
            // Ignored when already paused or pausing is disabled; otherwise the worker applies the
            // pause at the top of its next pass.
            if (instance.paused || instance.pauseDisabled) {
                return;
            }
            instance.pausePending = true;
            lock.notify ();
        }
    }
    public static void resume () {
        synchronized (lock) {
            // A resume before the worker has entered the pause only cancels the pending request.
            if (!instance.paused) {
                if (instance.pausePending) {
                    instance.pausePending = false;
                }
                return;
            }
            // Wakes the worker from its pause wait; run then shifts due times and clears paused.
            lock.notify ();
        }
    }
    public static long getLastTick () { return lastTick; }

    public static boolean containsTask (Task t) {
        synchronized (lock) {
            for (int index = 0; index < tasks.length; index++) {
                if (tasks[index] == t) {
		    return true;
                }
            }
            return false;
        }
    }
    public static void cancelTask (Task t) {
        synchronized (lock) {
            removeTask (t);
        }
    }
    public static void cancelTasksOfType (Class c) {
        synchronized (lock) {
            // i is not advanced after a removal because the next entry has moved into slot i.
            for (int i = 0; i < taskCount;) {
		if (c.isInstance (tasks[i])) {
                    removeTask (tasks[i]);
		} else {
                    i++;
		}
            }
        }
    }
    public static void rescheduleTask (Task t, long delay) {
        // Removes the task's first entry and adds a new one due delay ms from now.
        cancelTask (t);
        scheduleTask (t, delay);
    }
    public static void scheduleTask (Task t, long delay) {
        synchronized (lock) {
            // A negative delay counts as zero, due now.
            if (delay < 0L) {
                delay = 0L;
            }
            long timeMillis = System.currentTimeMillis ();
            timeMillis += delay;
            // Growing by 20 once taskCount reaches length - 1 leaves room for the write to
            // tasks[taskCount + 1] in the shift below.
            if (taskCount >= (tasks.length) - 1) {
                Task[] a = new Task[tasks.length + 20];
                System.arraycopy (tasks, 0, a, 0, taskCount);
                tasks = a;
                long[] b = new long[dueTimes.length + 20];
                System.arraycopy (dueTimes, 0, b, 0, taskCount);
                dueTimes = b;
            }
            int index = 0;
            // Passes every entry due at or before the new time, so equal due times run in
            // scheduling order; e.g. due times 100, 200, 200 and a new 200 give index 3.
            for (; index < taskCount && timeMillis >= dueTimes[index]; index++) {
            }
            for (int n = taskCount; n >= index; n--) {
                tasks[n + 1] = tasks[n];
                dueTimes[n + 1] = dueTimes[n];
            }
            tasks[index] = t;
            dueTimes[index] = timeMillis;
            taskCount++;
            // No notify while paused: the worker is then in its pause wait and a notify would end
            // the pause, which is resume's job.
            if (!instance.paused) {
                lock.notify();
            }
        }
    }
    /**
     * Each pass applies a pending pause, then waits until the head task is due or a notify
     * arrives; once a stop is requested it does neither. It runs at most one due task outside
     * the lock, so other threads can schedule or cancel while that task executes.
     */
    public final void run() { // thread main loop
	try {
	activeTime = lastTick = System.currentTimeMillis ();
	// The main class's no-arg constructor runs on this thread before any task.
	Class.forName (mainClassName).newInstance ();
	Task task = null;
        while (!stopped) {
            synchronized (lock) {
                try {
                    // Pause-aware listeners hear onPause before paused is set, so their work is
                    // not blocked by paused checks.
                    if (pausePending && !stopped) {
                        pausePending = false;
                        for (int i = 0; i < items.size (); i++) {
                            ((PauseAware)items.elementAt (i)).onPause ();
                        }
                        paused = true;
                        long pauseStart = System.currentTimeMillis ();
                        // Untimed wait: only resume, requestStop or another notify on the lock
                        // ends the pause.
                        lock.wait ();
                        long elapsedTime = System.currentTimeMillis () - pauseStart;
                        activeTime += elapsedTime;
                        // shift due times by the time spent paused
                        for (int j = 0; j < taskCount; j++) {
                            // E.g. a task due at 5000 with a pause from 4000 to 7000 becomes due
                            // at 8000, still 1000 ms after resuming.
                            dueTimes[j] += elapsedTime;
                        }

                        paused = false;
                        for (int k = 0; k < items.size (); k++) {
                            items.elementAt (k);
                        }
                    }
                    if (stopped) {
                        // A stop that ended the pause wait above, or came before the lock was
                        // taken, has already notified, so a wait would never end.
                    } else if (taskCount == 0) {
                        lock.wait ();
                    } else {
                        // Sleeps only until the head task is due; a notify from a new task or a
                        // stop wakes it sooner, and a head already due skips the wait.
                        long delay = dueTimes[0] - System.currentTimeMillis ();
                        if (delay > 0L) {
                            lock.wait (delay);
                        }
                    }
                } catch (InterruptedException exception) {
                }
                // The wait can end early on a notify, so the head is taken only if it is actually
                // due; otherwise the loop goes round again.
                if (taskCount > 0 && dueTimes[0] <= System.currentTimeMillis ()) {
                    task = tasks[0];
                    removeTaskAt (0);
                }
            }
            lastTick = System.currentTimeMillis ();
            if (task != null) {
                // A Throwable from the task ends the loop and goes to shutdown through the catch
                // below.
                task.execute ();
                task = null;
            }
        }
        shutdown ();
	} catch (Throwable t) {
	    t.printStackTrace ();
	    shutdown ();
	}
    }
    private void shutdown () {
        // Runs after a normal stop and after any Throwable; notifyDestroyed then tells the MIDlet
        // environment the application has ended.
        for (int i = 0; i < items.size (); i++) { // this is for pause aware objects only
            ((PauseAware)items.elementAt (i)).onDestroy ();
        }
        this.host.midlet.notifyDestroyed ();
    }
}
