/*
 * Bus message that names the path of a file with new event data. EventsFragment opens this file
 * and parses it.
 */
package com.obrelix.eb.events;

public class NewEventDataAvailableEvent {

    private String absoluteFileUrl;

    public NewEventDataAvailableEvent(String absoluteFileUrl) {
        this.absoluteFileUrl = absoluteFileUrl;
    }

    public String getAbsoluteFileUrl() {
        return absoluteFileUrl;
    }
}
