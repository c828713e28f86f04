/*
 * Helpers the tests share to drive screens and the database the same way the app does. signIn
 * signs in through Google credentials, user builds paths under UID, and store and read write and
 * read there. Each helper that starts asynchronous work ends with idle, so its callbacks have run
 * before the caller asserts. The dialog helpers act on the latest dialog shown, so each must be
 * called right after the tap that opens that dialog.
 */
package com.aldatix.wasooli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.aldatix.wasooli.activities.BaseActivity;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sign-in, stored data and reads for the tests, through the same database and sign-in the app uses.
 */
public final class TestData {

    /**
     * Every path that user builds sits under this id.
     */
    public static final String UID = "lender-1";

    private TestData() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void signIn() {
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(new GoogleSignInAccount(UID).getIdToken(), null));
        // Lets the queued sign-in callbacks run before the test goes on.
        idle();
    }

    /** users/<uid>/<path> */
    public static DatabaseReference user(String path) {
        // child accepts a slash-separated path, so read("borrowers/<id>", ...) reaches one
        // borrower's profile.
        return BaseActivity.getmDatabase().child("users").child(UID).child(path);
    }

    public static Calendar day(int days) {
        // Starts from the current moment and moves by whole days, so only the day part matters to
        // the date strings.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** dd/MM/yyyy, days from today. */
    public static String date(int days) {
        return date("dd/MM/yyyy", days);
    }

    public static String date(String pattern, int days) {
        // For example, date(-30) formats the day 30 days before today, in dd/MM/yyyy when called
        // through date(int).
        return new SimpleDateFormat(pattern, Locale.US).format(day(days).getTime());
    }

    /** Checks the title of the shown success dialog, then presses its OK. */
    public static void pressOk(int titleId) {
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compares the visible title with the string resource, so the check follows the app's
        // current language.
        assertEquals(RuntimeEnvironment.getApplication().getString(titleId),
                ((TextView) done.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the open date picker to that day and presses OK. */
    public static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as the picker's month does, so it is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Grants the photo permissions, taps the profile image and picks item 0 (camera) or 1
     * (gallery) in the image dialog; returns the intent started for the result.
     */
    public static Intent pickImage(Activity activity, int item) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Lets the dialog's click reach SelectImage before the started intent is read.
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    public static BorrowerCompleteDetails borrower(String name, double loan, double paid, String dueDate, String... numbers) {
        // numbers needs at least one entry: numbers[0] becomes both the borrower's id and the
        // totals' borrowerId.
        BorrowerDetails details = new BorrowerDetails(numbers[0], name, new ArrayList<>(Arrays.asList(numbers)),
                "a@mail.example", "Street 1", false, true, "", 0, "", "", "");
        // Fixed sample totals: rate "2", interest 100, interest date 30 days ahead and loan date
        // 30 days back. Only dueDate, loan and paid come from the caller.
        BorrowerTotalWasooliDetails totals = new BorrowerTotalWasooliDetails(numbers[0], loan, paid, "2", 100,
                date(30), dueDate, "", date(-30));
        return new BorrowerCompleteDetails(details, totals);
    }

    /** Writes the borrower's profile and totals, as a new borrower is stored. */
    public static BorrowerCompleteDetails store(BorrowerCompleteDetails person) {
        String id = person.getBorrowerDetails().getBorrowerId();
        // These are the same two writes BorrowerImportActivity makes for each imported row.
        user("borrowers").child(id).setValue(person.getBorrowerDetails());
        user("borrower_total_wasooli").child(id).setValue(person.getWasooliDetails());
        idle();
        return person;
    }

    /** The stored value at users/<uid>/<path>, or null. */
    public static <T> T read(String path, final Class<T> type) {
        // A one-slot array lets the anonymous listener hand its result out.
        final Object[] value = new Object[1];
        user(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing path gives null instead of an object filled with defaults.
                value[0] = dataSnapshot.exists() ? dataSnapshot.getValue(type) : null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single read's callback runs during idle. If it has not fired by then, value[0] is
        // still null and null is returned.
        idle();
        return type.cast(value[0]);
    }
}
