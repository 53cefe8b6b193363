/*
 * Receives the BacklightTimer that fired, so one listener can tell several timers apart.
 */
package com.pelbelor.pia;

public interface TimerListener {

    void onTimerFired(BacklightTimer timer);
}
