/*
 * Bus message with no fields; its type alone is the whole signal.
 */
package com.obrelix.eb.events;

public class ToggleMenuEvent {

    public ToggleMenuEvent() {

    }

}
