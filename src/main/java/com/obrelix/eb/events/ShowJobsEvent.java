/*
 * Bus message with no data. AvailableJobsView posts one each time it is tapped.
 */
package com.obrelix.eb.events;

public class ShowJobsEvent {

    public ShowJobsEvent() {

    }

}
