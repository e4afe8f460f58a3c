/*
 * Message with no data. JobDetailFragment posts it when the notify-me button is tapped.
 */
package com.obrelix.eb.events;

public class ShowApplicationTipsJobsEvent {

    public ShowApplicationTipsJobsEvent() {
    }

}
