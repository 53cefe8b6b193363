/*
 * Unit of work the Scheduler runs on its thread once its due time has passed.
 */
package com.pelbelor.pia;

public interface Task {
    void execute ();
}
