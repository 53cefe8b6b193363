/*
 * Works through a Vector of Status items on a BacklightTimer: start schedules the timer at once,
 * and each firing drops the head if it is not ready and schedules the timer again. An empty queue
 * ends the cycle.
 */
package com.pelbelor.pia;

import java.util.Vector;

import unnamed.Status;

public final class TaskQueue implements TimerListener {

    private BacklightTimer ticker;
    private Vector queue;

    public TaskQueue() {
        this.ticker = new BacklightTimer(this);
        this.queue = new Vector();
    }

    public final Vector getQueue() {
        return this.queue;
    }

    public final void start() {
        Scheduler.rescheduleTask(this.ticker, 0L);
    }

    public final void onTimerFired(BacklightTimer timer) {

        if (timer == this.ticker) {

            if (this.queue.size() == 0) {
                return;
            }

            if (!((Status) this.queue.elementAt(0)).isReady()) {
                this.queue.removeElementAt(0);
            }
            Scheduler.scheduleTask(timer, 0L);
        }
    }
}
