/*
 * Bus message with a public locked flag. JobDetailFragment posts false on resume and true on
 * pause.
 */
package com.obrelix.eb.events;

public class RightDrawerStateEvent {

    public boolean locked;

    public RightDrawerStateEvent(boolean locked) {
        this.locked = locked;
    }
}
