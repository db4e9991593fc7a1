/*
 * Holds one process-wide Otto bus whose ThreadEnforcer.ANY lets any thread post or register.
 */
package dev.abhishek.blazeapp;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class AskBus  {
    private final static Bus ourInstance = new Bus(ThreadEnforcer.ANY);


    public static Bus getInstance() {
        return ourInstance;
    }

    private AskBus() {
    }
}
