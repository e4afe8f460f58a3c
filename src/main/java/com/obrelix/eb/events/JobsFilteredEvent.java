/*
 * Bus message that carries a list of Job objects. getJobList returns the same list reference the
 * constructor received.
 */
package com.obrelix.eb.events;

import com.obrelix.eb.model.Job;

import java.util.List;

public class JobsFilteredEvent {

    private List<Job> jobList;

    public JobsFilteredEvent(List<Job> jobList) {
        this.jobList = jobList;
    }

    public List<Job> getJobList() {
        return jobList;
    }
}
