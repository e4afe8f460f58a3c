/*
 * Bus message with no fields; its type alone is the signal to subscribers.
 */
package com.obrelix.eb.events;

public class ShowImpressumFragmentEvent {

    public ShowImpressumFragmentEvent() {
    }

}
