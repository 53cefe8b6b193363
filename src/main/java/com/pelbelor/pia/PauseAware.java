/*
 * Scheduler calls onPause before a pause takes hold and onDestroy at shutdown on objects
 * registered through Scheduler.addListener.
 */
package com.pelbelor.pia;

public interface PauseAware {
    void onPause();
    void onDestroy();
    
}
