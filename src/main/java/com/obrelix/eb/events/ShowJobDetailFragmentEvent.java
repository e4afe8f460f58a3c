package com.obrelix.eb.events;

import com.obrelix.eb.model.Job;

/**
 * Request to show details for one job.
 */
public class ShowJobDetailFragmentEvent {

    private Job job;

    public ShowJobDetailFragmentEvent(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }

}
