package com.obrelix.eb.events;

import com.obrelix.eb.model.Job;

/**
 * Request to show details for one job; the job is stored only.
 */
public class ShowJobDetailFragmentEvent {

    private Job job;

    public ShowJobDetailFragmentEvent(Job job) {
        this.job = job;
    }

}
