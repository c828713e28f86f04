package com.aldatix.wasooli;

import android.app.Application;

import com.aldatix.wasooli.services.AllJobCreator;
import com.aldatix.wasooli.services.InterestJob;
import com.aldatix.wasooli.services.MessagingJob;
import com.evernote.android.job.JobManager;

/**
 * Starts the job manager and schedules the daily SMS reminder and interest jobs.
 */
public class WasooliApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new AllJobCreator());
        MessagingJob.schedule();
        InterestJob.schedule();
    }
}
