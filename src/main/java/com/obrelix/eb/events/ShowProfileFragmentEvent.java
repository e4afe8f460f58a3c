/*
 * Bus message with no data; its type alone tells subscribers what to do.
 */
package com.obrelix.eb.events;

public class ShowProfileFragmentEvent {

    public ShowProfileFragmentEvent() {
    }

}
