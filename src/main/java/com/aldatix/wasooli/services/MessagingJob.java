/*
 * Sends a daily SMS payment reminder to borrowers whose reminder is due, then schedules or
 * disables the next one. onRunDailyJob attaches a child listener to users/<uid>/borrowers. Each
 * borrower with borrowerReminder and borrowerSmsSendStatus true, and a reminder date accepted by
 * Utility.todayDate, goes to getLoanData. getLoanData reads that borrower's totals once, texts the
 * outstanding amount, then updates the reminder state. mDatabase and userId are set in
 * onRunDailyJob and read by these later callbacks.
 */
package com.aldatix.wasooli.services;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.activities.BaseActivity;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.vrallev.android.context.AppContext;

public class MessagingJob extends DailyJob {

    private static final String EXTRA_ID = "EXTRA_ID";

    public static final String TAG = "MessagingJob";
    private DatabaseReference mDatabase;
    private String userId;
    private Context appContext;
    private ChildEventListener childEventListener;

    /**
     * The daily window runs from eight to ten hours after midnight, with no network condition.
     */
    public static void schedule() {
        DailyJob.scheduleAsync(new JobRequest.Builder(MessagingJob.TAG)
                        .setRequiredNetworkType(JobRequest.NetworkType.ANY),
                TimeUnit.HOURS.toMillis(8),
                TimeUnit.HOURS.toMillis(10)
        );
    }

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        appContext = AppContext.get();
        mDatabase = BaseActivity.getmDatabase();
        userId = BaseActivity.getUid();

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A failure for one borrower is logged and does not stop the listener from
                // handling the others.
                try {
                    Log.d("OrderList", "onChildAdded: " + dataSnapshot.getKey());
                    if (dataSnapshot.exists()) {
                        BorrowerDetails borrowerDetails = dataSnapshot.getValue(BorrowerDetails.class);
                        if (borrowerDetails != null) {
                            if (borrowerDetails.isBorrowerReminder() && borrowerDetails.isBorrowerSmsSendStatus() &&
                                    Utility.todayDate(borrowerDetails.getBorrowerReminderDate())) {
                                getLoanData(borrowerDetails);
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
        // With no signed-in user id, the run attaches nothing and sends no messages.
        if (userId != null) {
            mDatabase.child("users")
                    .child(userId)
                    .child("borrowers")
                    .addChildEventListener(childEventListener);
            // The listener is removed once the stored children are read, so a run
            // texts only the borrowers stored when it starts.
            Utility.removeAfterStoredChildren(mDatabase.child("users").child(userId).child("borrowers"), childEventListener);
        }
        // SUCCESS is returned right after attaching. Texting and database writes finish later in
        // Firebase callbacks.
        return DailyJobResult.SUCCESS;
    }

    /**
     * Reads users/<uid>/borrower_total_wasooli/<borrowerId> once with a single-value listener and
     * acts only when the borrower still owes money.
     */
    private void getLoanData(BorrowerDetails borrowerDetails) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Log.d("OrderList", "onChildAdded: " + dataSnapshot.getKey());
                    if (dataSnapshot.exists()) {
                        BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = dataSnapshot.getValue(BorrowerTotalWasooliDetails.class);
                        if (borrowerTotalWasooliDetails != null) {
                            // The outstanding amount is loanAmount minus totalPaid, without the
                            // separately stored interestAmount. A loan of 5000 with 1200 paid
                            // gives 3800, which is formatted into the message. Zero or less skips
                            // both the text and the reminder update.
                            double totalLoan = borrowerTotalWasooliDetails.getLoanAmount() - borrowerTotalWasooliDetails.getTotalPaid();
                            if (totalLoan > 0) {

                                // The send has its own catch, so a missing first contact or a send
                                // failure is logged and the reminder is still advanced or
                                // disabled.
                                try {
                                    SmsManager smsManager = SmsManager.getDefault();
                                    // No sent or delivery intents are passed, so the outcome of
                                    // the send is not tracked.
                                    smsManager.sendTextMessage(borrowerDetails.getBorrowerContact().get(0), null,
                                            appContext.getString(R.string.message, totalLoan), null, null);
                                } catch (Exception e) {
                                    Log.d(TAG, "onRunDailyJob: " + e.getMessage());
                                }
                                // Reminder type Every repeats by moving the date. Any other type
                                // turns off borrowerSmsSendStatus so the borrower is not texted
                                // again.
                                if (borrowerDetails.getBorrowerReminderType().equalsIgnoreCase("Every")) {
                                    updateReminder(borrowerDetails);
                                } else {
                                    mDatabase.child("users")
                                            .child(userId)
                                            .child("borrowers")
                                            .child(borrowerDetails.getBorrowerId())
                                            .child("borrowerSmsSendStatus").setValue(false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("OrderList", "onChildAdded: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Loading the loan data failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mDatabase.child("users").child(userId).child("borrower_total_wasooli")
                .child(borrowerDetails.getBorrowerId()).addListenerForSingleValueEvent(postListener);

    }

    /**
     * Computes the next reminder date from the stored one and writes only the borrowerReminderDate
     * child, leaving the rest of the borrower record as is.
     */
    private void updateReminder(BorrowerDetails borrowerDetails) {

        Date date = null;
        try {
            // If the stored date does not parse, date stays null and is passed to Utility.getDate
            // as is.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(borrowerDetails.getBorrowerReminderDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Order After or Before passes the stored day count to Utility.getDate and formats the
        // result as dd/MM/yyyy. Any other order, including the empty default, clears the date.
        if (borrowerDetails.getBorrowerReminderOrder().equalsIgnoreCase("After")) {

            borrowerDetails.setBorrowerReminderDate(new SimpleDateFormat("dd/MM/yyyy").format(
                    Utility.getDate(date, borrowerDetails.getBorrowerReminderDays())));
        } else if (borrowerDetails.getBorrowerReminderOrder().equalsIgnoreCase("Before")) {

            borrowerDetails.setBorrowerReminderDate(new SimpleDateFormat("dd/MM/yyyy").format(
                    Utility.getDate(date, borrowerDetails.getBorrowerReminderDays())));
        } else {
            borrowerDetails.setBorrowerReminderDate("");
        }

        // The in-memory borrowerDetails is changed too, but only this database write keeps the new
        // date.
        mDatabase.child("users").child(userId).child("borrowers")
                .child(borrowerDetails.getBorrowerId()).child("borrowerReminderDate").setValue(borrowerDetails.getBorrowerReminderDate());
    }
}
