/*
 * Drives the add-borrower screen through Robolectric by filling its fields, pressing create, and
 * reading back what lands in the signed-in user's borrowers, wasooli and borrower_total_wasooli
 * records. Before each test, setUp signs in and builds a fresh activity held in add. Every helper
 * at the bottom reads or writes views of that one instance, so after controller.recreate() the
 * field has to be reassigned. One test takes a valid loan through to the dashboard. One walks each
 * validation message in turn and ends on the reset and back buttons. One fills the form from a
 * stub contacts provider and a camera result.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddBorrowerActivityTest {

    private ActivityController<AddBorrowerActivity> controller;
    /**
     * Reassigned in setUp for each test, and again after a recreate, because every helper looks up
     * views on this instance.
     */
    private AddBorrowerActivity add;

    @Before
    public void setUp() {
        TestData.signIn();
        // setup() runs the activity through create, start and resume, so its views exist before
        // the test touches them.
        controller = Robolectric.buildActivity(AddBorrowerActivity.class).setup();
        add = controller.get();
    }

    @Test
    public void validFormCreatesBorrowerLedgerEntryAndTotals() {
        // Monthly interest is amount times rate over 100: 10000 × 2 / 100 = 200, shown without a
        // decimal part.
        fillLoan("10000", "2");
        assertEquals("200", text(R.id.intrest_month));
        // The loan date is the 10th of last month and the due date the 15th of next month, two
        // months and five days apart; the test expects this span to count as a tenure of 3.
        Calendar due = pickLoanAndDueDates();
        assertEquals("3", text(R.id.tenure));
        // Due total is amount plus monthly interest times tenure: 10000 + 200 × 3 = 10600.
        assertEquals("10600", text(R.id.due_total));

        set(R.id.borrower_name, "Ravi Kumar");
        set(R.id.contact_no, "9876543210");
        // Two taps add the extra contact rows contact_no1 and contact_no2, and only the second one
        // is given a number.
        add.findViewById(R.id.iv_addMoreContact).performClick();
        add.findViewById(R.id.iv_addMoreContact).performClick();
        set(R.id.contact_no2, "9876543211");
        add.findViewById(R.id.iv_closeContact1).performClick();   // row 2's number moves up into row 1
        ((ToggleButton) add.findViewById(R.id.tb_autoReminder)).setChecked(true);
        // Item 0 of each drop-down is expected to be stored as "Only" and "Before".
        choose(R.id.s_reminderType, 0);
        choose(R.id.s_reminderOrder, 0);
        set(R.id.et_days, "3");
        add.findViewById(R.id.create).performClick();
        TestData.idle();

        // The borrower record is keyed by the first contact number.
        BorrowerDetails borrower = TestData.read("borrowers/9876543210", BorrowerDetails.class);
        assertEquals("Ravi Kumar", borrower.borrowerName);
        // After row 1 is closed, the list holds the main number and then the number that moved up.
        assertEquals(Arrays.asList("9876543210", "9876543211"), borrower.borrowerContact);
        assertEquals("Only", borrower.borrowerReminderType);
        assertEquals("Before", borrower.borrowerReminderOrder);
        assertEquals(3, borrower.borrowerReminderDays);
        // With "Before" and 3 days, the reminder date is the due date moved back 3 days (the 15th
        // becomes the 12th), compared as dd/MM/yyyy.
        due.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals(format(due), borrower.borrowerReminderDate);
        // Exactly one ledger entry is written under the number.
        assertEquals(1, TestData.read("wasooli/9876543210", Map.class).size());
        BorrowerTotalWasooliDetails totals = TestData.read("borrower_total_wasooli/9876543210", BorrowerTotalWasooliDetails.class);
        // The stored loan amount is the due total with interest, not the 10000 principal.
        assertEquals(10600, totals.loanAmount, 0);
        assertEquals(0, totals.totalPaid, 0);
        // The next interest date is one month from today, not one month from the loan date.
        Calendar interest = Calendar.getInstance();
        interest.add(Calendar.MONTH, 1);
        assertEquals(format(interest), totals.interestDate);

        // Confirming the success dialog is what leads to the dashboard.
        TestData.pressOk(R.string.add_success);
        assertEquals(DashboardActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidFormsAnExistingNumberResetAndBackWriteNothing() {
        // Another borrower already holds 9876543210, so a form that is otherwise valid must stop
        // at the duplicate check and change nothing.
        TestData.store(TestData.borrower("Old Name", 5000, 0, TestData.date(30), "9876543210"));
        // A rate of 61 is rejected with a toast, and both the rate and the monthly interest fields
        // are emptied.
        fillLoan("10000", "61");
        assertEquals(add.getString(R.string.interest_rate_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.intrest_per));
        assertEquals("", text(R.id.intrest_month));
        set(R.id.intrest_per, ".");
        // A lone "." is not a number, so no monthly interest is shown.
        assertEquals("", text(R.id.intrest_month));
        set(R.id.intrest_per, "2");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Loan and due date are both tomorrow, so the due date is not after the loan date; this
        // later triggers the old_due_date toast.
        pickDate(R.id.loan_given_date, tomorrow);
        pickDate(R.id.due_date, tomorrow);

        // Each create press below fails at one check and the test then fixes that field. The
        // expected order of checks is name, contact, reminder days, due date, extra contact rows,
        // and last the lookup of the stored number.
        add.findViewById(R.id.create).performClick();
        // An empty name shows Required as the field error.
        assertEquals("Required", error(R.id.borrower_name));
        set(R.id.borrower_name, "Ravi 2");
        // A digit in the name makes it not valid.
        add.findViewById(R.id.create).performClick();
        assertEquals(add.getString(R.string.not_valid), error(R.id.borrower_name));
        set(R.id.borrower_name, "Ravi");
        set(R.id.contact_no, "12345");
        // A five-digit number is not valid.
        add.findViewById(R.id.create).performClick();
        assertEquals(add.getString(R.string.not_valid), error(R.id.contact_no));
        set(R.id.contact_no, "9876543210");
        ToggleButton reminder = add.findViewById(R.id.tb_autoReminder);
        reminder.setChecked(true);
        // Reminder on with empty days gives a toast before the date check is reached.
        add.findViewById(R.id.create).performClick();
        assertEquals("Enter reminder days", ShadowToast.getTextOfLatestToast());
        reminder.setChecked(false);
        add.findViewById(R.id.create).performClick();
        assertEquals(add.getString(R.string.old_due_date), ShadowToast.getTextOfLatestToast());
        // One more day puts the due date after the loan date.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(R.id.due_date, tomorrow);
        // A contact row that is added but left empty is Required; closing it lets the form go on.
        add.findViewById(R.id.iv_addMoreContact).performClick();
        add.findViewById(R.id.create).performClick();
        assertEquals("Required", error(R.id.contact_no1));
        add.findViewById(R.id.iv_closeContact1).performClick();
        add.findViewById(R.id.create).performClick();
        TestData.idle();

        // The duplicate check only shows a toast: the old name, the absent ledger and the 5000
        // total all stay.
        assertEquals(add.getString(R.string.borrower_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("Old Name", TestData.read("borrowers/9876543210", BorrowerDetails.class).borrowerName);
        assertNull(TestData.read("wasooli/9876543210", Map.class));
        assertEquals(5000, TestData.read("borrower_total_wasooli/9876543210", BorrowerTotalWasooliDetails.class).loanAmount, 0);

        // Reset starts a new add screen and finishes this one; back then goes to the dashboard.
        add.findViewById(R.id.reset).performClick();
        assertEquals(AddBorrowerActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
        add.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedContactAndCameraPhotoAreStoredWithTheBorrower() {
        // Registers Phones under the contacts authority so the picked URI resolves to its one row.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        // The first tap only asks for READ_CONTACTS. The picker opens once the grant reaches
        // onRequestPermissionsResult with request code 1.
        add.findViewById(R.id.iv_pickContact).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any phone URI works here, because Phones ignores the URI it is given.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 1)));
        assertEquals("Meena Devi", text(R.id.borrower_name));
        // The provider's "98765 43212" is stored with its space removed.
        assertEquals("9876543212", text(R.id.contact_no));

        // Index 0 of the image choice is expected to start ACTION_IMAGE_CAPTURE.
        Intent camera = TestData.pickImage(add, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen is rebuilt (a rotation) while the camera is open.
        add = controller.recreate().get();
        // The result goes to the recreated activity; the thumbnail arrives in the "data" extra as
        // a 4 × 4 bitmap.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // An interest-free loan keeps its decimal amount as the due total.
        fillLoan("10000.5", "0");
        pickLoanAndDueDates();
        // The rate is 0, so the due total is 10000.5 + 0 × tenure = 10000.5.
        add.findViewById(R.id.create).performClick();
        TestData.idle();

        // Saved under the picked number. The profile image path must name an existing file, so the
        // photo was kept across the recreate.
        BorrowerDetails borrower = TestData.read("borrowers/9876543212", BorrowerDetails.class);
        assertEquals("Meena Devi", borrower.borrowerName);
        assertTrue(new File(borrower.borrowerProfileImage).isFile());
        assertEquals(10000.5, TestData.read("borrower_total_wasooli/9876543212", BorrowerTotalWasooliDetails.class).loanAmount, 0);
    }

    /** The contacts provider with one phone row, as the picker's result points to. */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, projection, selection, args and order, and on each call returns a new
            // cursor holding the one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"Meena Devi", "98765 43212"});
            return cursor;
        }

        /**
         * No MIME type, no inserts and no changed rows: the stub serves reads only.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Loan date the 10th of last month, due date the 15th of next month; returns the due date. */
    private Calendar pickLoanAndDueDates() {
        // The day is set after the months are added, so the 10th and 15th always stay, since every
        // month has them. The clone leaves loan unchanged while due moves two months on, to next
        // month.
        Calendar loan = Calendar.getInstance();
        loan.add(Calendar.MONTH, -1);
        loan.set(Calendar.DAY_OF_MONTH, 10);
        Calendar due = (Calendar) loan.clone();
        due.add(Calendar.MONTH, 2);
        due.set(Calendar.DAY_OF_MONTH, 15);
        pickDate(R.id.loan_given_date, loan);
        pickDate(R.id.due_date, due);
        return due;
    }

    private void fillLoan(String amount, String rate) {
        set(R.id.loan_amt, amount);
        set(R.id.intrest_per, rate);
    }

    /**
     * Tapping the field opens its date dialog, and TestData.pickDate then answers it with the
     * given date.
     */
    private void pickDate(int field, Calendar date) {
        add.findViewById(field).performClick();
        TestData.pickDate(date);
    }

    private void choose(int spinnerId, int item) {
        AutoCompleteTextView spinner = add.findViewById(spinnerId);
        // The list is shown and idled before a row is selected; performCompletion then commits the
        // selected row into the field as a tap would.
        spinner.showDropDown();
        TestData.idle();
        spinner.setListSelection(item);
        spinner.performCompletion();
    }

    private void set(int id, String value) {
        ((EditText) add.findViewById(id)).setText(value);
    }

    private String error(int id) {
        // Returns null when the field has no error instead of failing on toString.
        CharSequence error = ((EditText) add.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private String text(int id) {
        return ((EditText) add.findViewById(id)).getText().toString();
    }

    /**
     * Locale.US keeps digits fixed whatever the default locale is; dd/MM/yyyy is the form of the
     * stored reminder and interest dates.
     */
    private static String format(Calendar date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date.getTime());
    }
}
