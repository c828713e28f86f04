/*
 * Launches the app through the manifest's launcher intent, as a new user would. It checks that the
 * first screen hands over to LoginActivity. It also checks that startup leaves exactly one
 * scheduled request for each daily job tag.
 */
package com.aldatix.wasooli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aldatix.wasooli.activities.LoginActivity;
import com.aldatix.wasooli.services.InterestJob;
import com.aldatix.wasooli.services.MessagingJob;
import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from the manifest's launcher, as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginAndSchedulesBothDailyJobs() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the manifest, so the test follows whichever activity is
        // declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted to the main looper, so anything the first screen posts has run
        // before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();

        // The jobs are scheduled asynchronously.
        for (int i = 0; i < 100 && (JobManager.instance().getAllJobRequestsForTag(InterestJob.TAG).isEmpty()
                || JobManager.instance().getAllJobRequestsForTag(MessagingJob.TAG).isEmpty()); i++) {
            // Up to 100 rounds with a 50 ms sleep each, about five seconds in all. The loop ends
            // early once both tags have a request.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The check is for exactly one request per tag, so a second request left under the same
        // tag fails it.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(MessagingJob.TAG).size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(InterestJob.TAG).size());
    }
}
