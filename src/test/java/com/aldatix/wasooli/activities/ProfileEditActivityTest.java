/*
 * Robolectric tests of the borrower profile edit screen, opened for one stored borrower who has
 * two contacts, reminder settings and a profile image. One test saves an edit and reads the record
 * back from the store, checking that only contacts, email and image change while name, address and
 * reminder fields are kept. Another walks the field checks in order, each refused save leaving the
 * stored record unchanged, and then leaves with back. The third replaces the image through a
 * gallery result. The small helpers read and write EditText fields by view id.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    /**
     * Screen under test, rebuilt for each test by setUp, so edits never carry over between tests.
     */
    private ProfileEditActivity edit;

    @Before
    public void setUp() {
        TestData.signIn();
        // The first contact number is also the key of the stored record, which is why each test
        // reads "borrowers/9876543210".
        BorrowerCompleteDetails person = TestData.borrower("Asha Rao", 5000, 0, TestData.date(30), "9876543210", "9876543211");
        BorrowerDetails details = person.getBorrowerDetails();
        details.borrowerReminder = true;
        details.borrowerReminderType = "Only";
        details.borrowerReminderOrder = "Before";
        details.borrowerReminderDays = 2;
        details.borrowerReminderDate = TestData.date(28);
        details.borrowerProfileImage = "/storage/pictures/asha.jpg";
        TestData.store(person);
        // The same record that was stored is passed in the intent, so the form starts from the
        // stored values.
        edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("borrower_complete_details", person)).setup().get();
    }

    @Test
    public void savedEditReplacesContactsEmailAndAddressAndKeepsTheRest() {
        assertEquals("Asha Rao", text(R.id.borrower_name));
        assertEquals("9876543210", text(R.id.contact_no));
        // The second contact's row is shown because the record holds two numbers.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_contact_layout1).getVisibility());
        assertEquals("9876543211", text(R.id.contact_no1));
        assertEquals("a@mail.example", text(R.id.email_id));
        assertEquals("Street 1", text(R.id.address));

        // Adds an empty third contact row for the next line to fill.
        edit.findViewById(R.id.iv_addMoreContact).performClick();
        set(R.id.contact_no2, "9876543212");
        set(R.id.email_id, "asha@mail.example");
        edit.findViewById(R.id.update).performClick();
        TestData.idle();

        BorrowerDetails saved = TestData.read("borrowers/9876543210", BorrowerDetails.class);
        // Contacts are saved as the list of filled rows in row order.
        assertEquals(Arrays.asList("9876543210", "9876543211", "9876543212"), saved.borrowerContact);
        assertEquals("asha@mail.example", saved.borrowerEmail);
        assertEquals("Street 1", saved.borrowerAddress);
        assertEquals("Asha Rao", saved.borrowerName);
        assertTrue(saved.borrowerReminder);
        assertEquals("Only", saved.borrowerReminderType);
        assertEquals("Before", saved.borrowerReminderOrder);
        assertEquals(2, saved.borrowerReminderDays);
        assertEquals(TestData.date(28), saved.borrowerReminderDate);
        assertEquals("/storage/pictures/asha.jpg", saved.borrowerProfileImage);

        // Confirming the success dialog returns to the dashboard.
        TestData.pressOk(R.string.update_success);
        assertEquals(DashboardActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedEditsWriteNothingAndBackLeavesWithoutSaving() {
        set(R.id.contact_no, "");
        edit.findViewById(R.id.update).performClick();
        // Checks run top to bottom and stop at the first failure, so each step fixes the previous
        // field before testing the next.
        assertEquals("Required", error(R.id.contact_no));
        set(R.id.contact_no, "98765");
        edit.findViewById(R.id.update).performClick();
        // Five digits are rejected as a phone number with a toast rather than a field error.
        assertEquals(edit.getString(R.string.not_valid_phone_no), ShadowToast.getTextOfLatestToast());
        set(R.id.contact_no, "9876543210");
        edit.findViewById(R.id.iv_addMoreContact).performClick();
        edit.findViewById(R.id.update).performClick();
        // An added contact row left empty counts as required; closing the row removes that check.
        assertEquals("Required", error(R.id.contact_no2));
        edit.findViewById(R.id.iv_closeContact2).performClick();
        set(R.id.email_id, "asha@");
        edit.findViewById(R.id.update).performClick();
        // An address with nothing after the @ is rejected as an email.
        assertEquals(edit.getString(R.string.not_valid_mail), ShadowToast.getTextOfLatestToast());
        set(R.id.email_id, "asha@mail.example");
        set(R.id.address, "");
        edit.findViewById(R.id.update).performClick();
        assertEquals("Required", error(R.id.address));

        // Back finishes the screen without saving, so the stored email and address still hold the
        // setUp values.
        edit.onBackPressed();
        TestData.idle();
        assertTrue(edit.isFinishing());
        BorrowerDetails stored = TestData.read("borrowers/9876543210", BorrowerDetails.class);
        assertEquals("a@mail.example", stored.borrowerEmail);
        assertEquals("Street 1", stored.borrowerAddress);
    }

    @Test
    public void galleryImageReplacesTheStoredOne() {
        // Starts the image pick with request code 1, which returns the gallery intent.
        Intent gallery = TestData.pickImage(edit, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The file URI comes back as a plain path, which is what the save stores as the profile
        // image.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/storage/pictures/new-asha.jpg"))));
        edit.findViewById(R.id.update).performClick();
        TestData.idle();

        assertEquals("/storage/pictures/new-asha.jpg",
                TestData.read("borrowers/9876543210", BorrowerDetails.class).borrowerProfileImage);
    }

    private void set(int id, String value) {
        ((EditText) edit.findViewById(id)).setText(value);
    }

    private String text(int id) {
        // Returns the field's current text, typed or loaded.
        return ((EditText) edit.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence error = ((EditText) edit.findViewById(id)).getError();
        // Returns null when the field has no error set.
        return error == null ? null : error.toString();
    }
}
