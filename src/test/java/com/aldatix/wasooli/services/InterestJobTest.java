package com.aldatix.wasooli.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InterestJobTest {

    @Test
    public void addsMonthlyInterestToTotalsDueTodayOnceSignedIn() {
        assertTrue(new AllJobCreator().create(InterestJob.TAG) instanceof InterestJob);
        assertNull(new AllJobCreator().create("OtherJob"));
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
        assertEquals(1050, due.getLoanAmount(), 0);
        assertEquals(16, due.getInterestAmount(), 0);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(nextMonth.getTime()), due.getInterestDate());
        List<WasooliDetails> entries = entries("wasooli/9000000001");
        assertEquals(1, entries.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.interest_added), entries.get(0).getComment());

        BorrowerTotalWasooliDetails notDue = TestData.read("borrower_total_wasooli/9000000002", BorrowerTotalWasooliDetails.class);
        assertEquals(1000, notDue.getLoanAmount(), 0);
        assertEquals(50, notDue.getInterestAmount(), 0);
        assertEquals(TestData.date(1), notDue.getInterestDate());
        assertTrue(entries("wasooli/9000000002").isEmpty());
    }

    private static List<WasooliDetails> entries(String path) {
        final List<WasooliDetails> entries = new ArrayList<>();
        TestData.user(path).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                entries.add(dataSnapshot.getValue(WasooliDetails.class));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestData.idle();
        return entries;
    }
}
