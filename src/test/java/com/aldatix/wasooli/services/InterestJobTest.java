/*
 * Drives InterestJob's daily run against the in-memory database and checks which stored borrower
 * totals it charges. Of two totals with equal figures, one is due today and one tomorrow. A run
 * while signed out changes neither, and a run after TestData.signIn charges only today's.
 * TestData.idle follows every write and run, before any value is read back.
 */
package com.aldatix.wasooli.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterestJobTest {

    @Test
    public void addsMonthlyInterestToTotalsDueTodayOnceSignedIn() {
        // This tag gives an InterestJob; any other tag gives null.
        assertTrue(new AllJobCreator().create(InterestJob.TAG) instanceof InterestJob);
        assertNull(new AllJobCreator().create("OtherJob"));
        // Loan amount 1000, interest amount 50 and interest date today (date(0)), so this total is
        // due; the next one differs only in having tomorrow's date.
        TestData.user("borrower_total_wasooli/9000000001").setValue(
                new BorrowerTotalWasooliDetails("9000000001", 1000, 250, "2", 50, TestData.date(0), TestData.date(20), "", TestData.date(-30)));
        TestData.user("borrower_total_wasooli/9000000002").setValue(
                new BorrowerTotalWasooliDetails("9000000002", 1000, 250, "2", 50, TestData.date(1), TestData.date(20), "", TestData.date(-30)));
        TestData.idle();

        new InterestJob().onRunDailyJob(null);
        TestData.idle();
        assertEquals(1000, TestData.read("borrower_total_wasooli/9000000001", BorrowerTotalWasooliDetails.class).getLoanAmount(), 0);

        TestData.signIn();
        new InterestJob().onRunDailyJob(null);
        TestData.idle();
        BorrowerTotalWasooliDetails due = TestData.read("borrower_total_wasooli/9000000001", BorrowerTotalWasooliDetails.class);
        // The due total is charged once: 1000 + 50 = 1050. The interest amount is then expected to
        // read 16.
        assertEquals(1050, due.getLoanAmount(), 0);
        assertEquals(16, due.getInterestAmount(), 0);
        // The interest date moves one calendar month past today, in dd/MM/yyyy form. Calendar
        // clamps the day, so 31 January gives the last day of February.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(nextMonth.getTime()), due.getInterestDate());
        // Exactly one entry is written under wasooli/9000000001, and its comment is the
        // interest_added string.
        Map<?, ?> entries = TestData.read("wasooli/9000000001", Map.class);
        assertEquals(1, entries.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.interest_added),
                ((Map<?, ?>) entries.values().iterator().next()).get("comment"));

        // Tomorrow's total keeps 1000, 50 and its date, and it has no wasooli node.
        BorrowerTotalWasooliDetails notDue = TestData.read("borrower_total_wasooli/9000000002", BorrowerTotalWasooliDetails.class);
        assertEquals(1000, notDue.getLoanAmount(), 0);
        assertEquals(50, notDue.getInterestAmount(), 0);
        assertEquals(TestData.date(1), notDue.getInterestDate());
        assertNull(TestData.read("wasooli/9000000002", Map.class));

        // A total stored after a run waits for the next run, which charges it once.
        TestData.user("borrower_total_wasooli/9000000003").setValue(
                new BorrowerTotalWasooliDetails("9000000003", 1000, 250, "2", 50, TestData.date(0), TestData.date(20), "", TestData.date(-30)));
        TestData.idle();
        assertEquals(1000, TestData.read("borrower_total_wasooli/9000000003", BorrowerTotalWasooliDetails.class).getLoanAmount(), 0);
        new InterestJob().onRunDailyJob(null);
        TestData.idle();
        assertEquals(1050, TestData.read("borrower_total_wasooli/9000000003", BorrowerTotalWasooliDetails.class).getLoanAmount(), 0);
        // The first total is not charged again, since its interest date now lies a month ahead.
        assertEquals(1050, TestData.read("borrower_total_wasooli/9000000001", BorrowerTotalWasooliDetails.class).getLoanAmount(), 0);
    }
}
