/*
 * Maps the android-job tags of MessagingJob and InterestJob to fresh job instances. Any other tag
 * gives null, which tells the library this creator does not handle that tag.
 */
package com.aldatix.wasooli.services;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobCreator;

public class AllJobCreator implements JobCreator {

    @Override
    public DailyJob create(String tag) {
        switch (tag) {
            case MessagingJob.TAG:
                return new MessagingJob();
            case InterestJob.TAG:
                return new InterestJob();

            default:
                return null;
        }
    }
}
