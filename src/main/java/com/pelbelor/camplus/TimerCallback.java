/*
 * Requests a scheduler stop on any event; showMessage passes one to its dialog.
 */
package com.pelbelor.camplus;

import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.Scheduler;

final class TimerCallback extends EventNode
{
    public final void handleEvent(final EventNode sender, final Object data) {
        Scheduler.requestStop();
    }
}
