/*
 * Task that hands itself to its TimerListener when run, so one object can be rescheduled
 * repeatedly.
 */
package com.pelbelor.pia;

public final class BacklightTimer implements Task {
    private TimerListener listener;
    public Object tag;

    public BacklightTimer (TimerListener listener) { this.listener = listener; }
    public final void execute () { listener.onTimerFired (this); }
}
