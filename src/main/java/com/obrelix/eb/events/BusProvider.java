/*
 * Returns the same single Otto Bus to every caller, for both posting and subscribing.
 */
package com.obrelix.eb.events;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance(){
        return BUS;
    }
}
