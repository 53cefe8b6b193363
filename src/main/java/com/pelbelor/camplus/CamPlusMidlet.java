package com.pelbelor.camplus;

import com.pelbelor.pia.PiaMidlet;

/**
 * MIDlet entry point that starts the com.pelbelor.camplus.CamPlus application.
 */
public class CamPlusMidlet extends PiaMidlet {

    /**
     * The main class is passed by name, and the base class hands it to the scheduler's canvas.
     */
    public CamPlusMidlet() {
        super("com.pelbelor.camplus.CamPlus");
    }
}
