/*
 * Bus message that carries a list of Job objects. The list is stored by reference and getJobList
 * returns it unchanged.
 */
package com.obrelix.eb.events;

import com.obrelix.eb.model.Job;

import java.util.List;

public class ProfileJobsFilteredEvent {

    private List<Job> jobList;

    public ProfileJobsFilteredEvent(List<Job> jobList) {
        this.jobList = jobList;
    }

    public List<Job> getJobList() {
        return jobList;
    }
}
