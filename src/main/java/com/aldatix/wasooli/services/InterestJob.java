/*
 * Adds monthly interest to a borrower's stored loan totals once a day when the interest date is
 * reached. onRunDailyJob fills the shared fields (database reference, user id, today's date,
 * context) and attaches a child listener to users/<uid>/borrower_total_wasooli. For each total
 * whose interest date passes Utility.todayDate, updateLoanData rewrites the totals and appends a
 * ledger entry under users/<uid>/wasooli. updateLoanData reads the fields that onRunDailyJob sets,
 * so it must only run from that listener.
 */
package com.aldatix.wasooli.services;

import android.content.Context;
import android.util.Log;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.activities.BaseActivity;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.aldatix.wasooli.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.vrallev.android.context.AppContext;

public class InterestJob extends DailyJob {

    private static final String EXTRA_ID = "EXTRA_ID";

    public static final String TAG = "InterestJob";
    private DatabaseReference mDatabase;
    private String userId, currentDate;
    private Context appContext;
    private ChildEventListener childEventListener;

    /**
     * android-job runs the daily job once within the window from one to six hours after midnight.
     * NetworkType.ANY sets no network condition.
     */
    public static void schedule() {
        DailyJob.scheduleAsync(new JobRequest.Builder(InterestJob.TAG)
                        .setRequiredNetworkType(JobRequest.NetworkType.ANY),
                TimeUnit.HOURS.toMillis(1),
                TimeUnit.HOURS.toMillis(6)
        );
    }

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        appContext = AppContext.get();
        mDatabase = BaseActivity.getmDatabase();
        userId = BaseActivity.getUid();
        // Today's date in dd/MM/yyyy becomes the transactionDate of every ledger entry this run
        // writes.
        currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Any exception from one child, including an unparsable or null interest
                // percentage, is logged here, so the remaining children are still processed.
                try {
                    Log.d("OrderList", "onChildAdded: " + dataSnapshot.getKey());
                    if (dataSnapshot.exists()) {
                        BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = dataSnapshot.getValue(BorrowerTotalWasooliDetails.class);
                        if (borrowerTotalWasooliDetails != null) {

                            if (Utility.todayDate(borrowerTotalWasooliDetails.getInterestDate())) {
                                updateLoanData(borrowerTotalWasooliDetails);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("OrderList", "onChildAdded: " + e);
                }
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
        };
        if (userId != null) {
            mDatabase.child("users")
                    .child(userId)
                    .child("borrower_total_wasooli")
                    .addChildEventListener(childEventListener);
            // The listener is removed once the stored children are read, so a run
            // charges only the totals stored when it starts.
            Utility.removeAfterStoredChildren(mDatabase.child("users").child(userId).child("borrower_total_wasooli"), childEventListener);
        }
        // SUCCESS is returned as soon as the listener is attached. The reads and writes happen
        // later in Firebase callbacks.
        return DailyJobResult.SUCCESS;
    }

    private void updateLoanData(BorrowerTotalWasooliDetails loanDetails) {

        // The stored interest is folded into the loan. For a loan of 10000 and interest of 200,
        // the new loanAmount is 10200, and interest is computed on the unpaid part of that total.
        double totalLoan = loanDetails.getLoanAmount() + loanDetails.getInterestAmount();
        double balanceLoan = totalLoan - loanDetails.getTotalPaid();
        // Interest is the balance times interestPer, rounded, then integer-divided by 100, so
        // fractions are cut off. A balance of 10150 at 1.5 gives 15225, which is stored as 152.
        double interestAmount = balanceLoan * Float.valueOf(loanDetails.getInterestPer());

        long roundOfInterestAmount = Math.round(interestAmount);
        String interestValue = "" + roundOfInterestAmount / 100;
        String interestNextMonthDate = loanDetails.getInterestDate();
        try {
            // The next interest date is one month later, via Utility.getNextMonthDate. If the
            // stored date does not parse, the old date is written back unchanged.
            interestNextMonthDate = new SimpleDateFormat("dd/MM/yyyy").format(Utility.getNextMonthDate(
                    new SimpleDateFormat("dd/MM/yyyy").parse(loanDetails.getInterestDate()), 1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each field gets its own setValue, which leaves the other stored fields of the total
        // untouched.
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(loanDetails.getBorrowerId()).child("loanAmount").setValue(totalLoan);
        // Integer.valueOf throws if the quotient is outside int range. The exception reaches the
        // listener's catch after loanAmount has already been written.
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(loanDetails.getBorrowerId()).child("interestAmount").setValue(Integer.valueOf(interestValue));
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(loanDetails.getBorrowerId()).child("interestDate").setValue(interestNextMonthDate);

        // push() only generates a new unique key. The entry is stored under that key by the
        // setValue below.
        String wasooliId = mDatabase.child("users").child(userId).child("wasooli").child(loanDetails.getBorrowerId()).push().getKey();
        // The entry records the new total, the interest amount stored before this run, and the
        // interest_added string as its comment.
        WasooliDetails wasooliDetails = new WasooliDetails(wasooliId, totalLoan, loanDetails.getInterestPer(),
                loanDetails.getInterestAmount(), loanDetails.getDueDate(), appContext.getString(R.string.interest_added), currentDate);

        mDatabase.child("users")
                .child(userId)
                .child("wasooli")
                .child(loanDetails.getBorrowerId())
                .child(wasooliId).setValue(wasooliDetails, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

            }
        });
    }
}
