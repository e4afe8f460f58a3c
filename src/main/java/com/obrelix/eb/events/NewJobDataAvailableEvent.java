/*
 * Bus message that holds the absolute path of new job data, given once in the constructor.
 */
package com.obrelix.eb.events;

public class NewJobDataAvailableEvent {

    private String absoluteFileUrl;

    public NewJobDataAvailableEvent(String absoluteFileUrl) {
        this.absoluteFileUrl = absoluteFileUrl;
    }

    public String getAbsoluteFileUrl() {
        return absoluteFileUrl;
    }
}
