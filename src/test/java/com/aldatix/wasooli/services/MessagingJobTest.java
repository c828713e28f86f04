/*
 * Drives MessagingJob's daily run over borrowers whose reminders are all due today. It checks the
 * texts through Robolectric's shadow SmsManager and the reminder fields written back. A weekly
 * reminder is texted and moved seven days on, a one-shot reminder is texted and its send status
 * cleared, and a fully paid borrower is not texted. A second run then sends nothing, and a
 * borrower stored later waits for the following run.
 */
package com.aldatix.wasooli.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingJobTest {

    @Test
    public void textsTheOutstandingAmountAndMovesOrEndsTheReminder() {
        assertTrue(new AllJobCreator().create(MessagingJob.TAG) instanceof MessagingJob);
        TestData.signIn();
        // Outstanding is 1050 − 250 = 800 for this borrower and the next.
        TestData.store(reminded(TestData.borrower("Every Week", 1050, 250, TestData.date(20), "9000000001"), "Every", "After", 7));
        TestData.store(reminded(TestData.borrower("Once", 1050, 250, TestData.date(20), "9000000002", "9000000009"), "Only", "", 0));
        // Paid 1000 of 1000, so nothing is outstanding and nothing is texted: the last text is
        // still the one to 9000000002, though this key sorts later.
        TestData.store(reminded(TestData.borrower("Paid Up", 1000, 1000, TestData.date(20), "9000000003"), "Only", "", 0));

        new MessagingJob().onRunDailyJob(null);
        TestData.idle();

        // Borrowers are read in key order, so the last text is the one to 9000000002.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9000000002", sms.getDestinationAddress());
        // The message resource is formatted with the outstanding amount as a double, 800.0.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message, 800.0), sms.getText());
        assertFalse(TestData.read("borrowers/9000000002", BorrowerDetails.class).isBorrowerSmsSendStatus());

        BorrowerDetails every = TestData.read("borrowers/9000000001", BorrowerDetails.class);
        // The next reminder is date(0) + 7 days.
        assertEquals(TestData.date(7), every.getBorrowerReminderDate());
        assertTrue(every.isBorrowerSmsSendStatus());

        assertTrue(TestData.read("borrowers/9000000003", BorrowerDetails.class).isBorrowerSmsSendStatus());

        // The next day's run texts nobody: the one-shot reminder is off, the weekly one not yet due.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        new MessagingJob().onRunDailyJob(null);
        TestData.idle();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // A borrower stored after a run is texted by the next run, not before.
        TestData.store(reminded(TestData.borrower("Later", 500, 0, TestData.date(20), "9000000004"), "Only", "", 0));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        new MessagingJob().onRunDailyJob(null);
        TestData.idle();
        assertEquals("9000000004", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    /**
     * Turns the reminder on with the given type, order and day count and dates it today, so each
     * borrower is due on the first run. Returns the same, changed object for TestData.store.
     */
    private static BorrowerCompleteDetails reminded(BorrowerCompleteDetails person, String type, String order, int days) {
        BorrowerDetails details = person.getBorrowerDetails();
        details.setBorrowerReminder(true);
        details.setBorrowerReminderType(type);
        details.setBorrowerReminderOrder(order);
        details.setBorrowerReminderDays(days);
        details.setBorrowerReminderDate(TestData.date(0));
        return person;
    }
}
