/*
 * Checks the borrower detail screen against what is stored for the signed-in user: header totals
 * and days-left colour, the ledger list, the call, share, edit, transaction and export actions,
 * and reminder and date editing. Both tests open the screen through open, which puts a
 * BorrowerCompleteDetails in the intent and then idles. What the screen shows and writes is then
 * compared with records read back through totals and stored. Ledger rows are pushed under
 * wasooli/9876500001 with ledger. Each test signs in before it stores or opens anything.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.aldatix.wasooli.shared_preferences.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BorrowerDetailsActivityTest {

    /**
     * Application context, used for string resources and the APP_INFO preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheStoredBorrowerAndLedgerByDateAndExportsIt() throws Exception {
        TestData.signIn();
        // The share message uses this currency symbol.
        UserData.getInstance(app, "APP_INFO").put("default_currency_symbol", "$");
        TestData.store(TestData.borrower("Asha", 10000, 2500, TestData.date(10), "9876500001", "9876500002"));
        // The last entry pushed is the oldest, so date order differs from insertion order.
        ledger("10/12/2025", 1500, "Part paid");
        ledger("05/01/2026", 1000, "Part paid");
        ledger("15/11/2025", 10000, "Loan given");
        // The intent's stale totals are re-read from the database.
        ActivityController<BorrowerDetailsActivity> controller = open(TestData.borrower("Asha", 1, 0, TestData.date(1), "9876500001"));
        BorrowerDetailsActivity screen = controller.get();

        assertEquals("Asha", text(screen, R.id.name));
        assertEquals("Loan amount : 10000.0", text(screen, R.id.total_amt));
        assertEquals("Paid : 2500.0", text(screen, R.id.paid_amt));
        assertEquals("Interest Rate : 2%", text(screen, R.id.interest_rate));
        // Pending is loan minus paid: 10000 − 2500 = 7500.0. These figures come from the stored
        // totals, not from the intent's 1 and 0.
        assertEquals("Pending loan : 7500.0", text(screen, R.id.pending_amt));
        // The test expects the loan date 30 days back and the due date 10 days ahead, both shown
        // as dd MMM,yyyy.
        assertEquals(shown(-30), text(screen, R.id.loan_date));
        assertEquals(shown(10), text(screen, R.id.due_date));
        // A due date in the future shows a positive count in green.
        assertEquals("10 days", text(screen, R.id.no_of_days));
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.no_of_days)).getCurrentTextColor());
        RecyclerView rows = screen.findViewById(R.id.rv_borrowerTransactionList);
        // Rows come out oldest first by transaction date, whatever order they were pushed in.
        String[] dates = {"15 Nov 2025", "10 Dec 2025", "05 Jan 2026"};
        for (int i = 0; i < 3; i++) {
            assertEquals(dates[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_date)).getText().toString());
        }
        // Back from another screen twice, then a new entry: it is listed once.
        controller.pause().resume().pause().resume();
        TestData.idle();
        ledger("20/01/2026", 500, "Part paid");
        TestData.idle();
        // The three earlier rows plus the one just pushed.
        assertEquals(4, rows.getAdapter().getItemCount());

        // The call dialog lists both contact numbers; position 1 dials the second.
        screen.findViewById(R.id.ll_call).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_contactList)).performItemClick(null, 1, 1);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500002", dial.getDataString());
        screen.findViewById(R.id.ll_share).performClick();
        // Share starts a chooser, so the message is read from the wrapped intent in EXTRA_INTENT;
        // it carries the "$" symbol and the 7500.0 pending amount.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Hello Asha, Please pay the outstanding loan amount of $ 7500.0"));
        screen.findViewById(R.id.iv_edit).performClick();
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ll_transaction).performClick();
        assertEquals(TransactionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Exports land in a wasooli folder on external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "wasooli");
        // Without storage permission, the confirm dialog's OK only leads to a permission request.
        screen.findViewById(R.id.ll_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, the tap exports without a dialog and shows
        // export_succeeded.
        screen.findViewById(R.id.ll_download).performClick();
        assertEquals(app.getString(R.string.export_succeeded), ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Asha_") && files[0].getName().endsWith(".csv"));
        // Every field is quoted, and all four entries appear oldest first, including the one added
        // after opening. Each row repeats the entry's own due date, 01/02/2026.
        assertEquals(Arrays.asList("\"Transaction_Date\",\"LoanAmount\",\"DueDate\",\"Comment\"",
                "\"15/11/2025\",\"10000.0\",\"01/02/2026\",\"Loan given\"",
                "\"10/12/2025\",\"1500.0\",\"01/02/2026\",\"Part paid\"",
                "\"05/01/2026\",\"1000.0\",\"01/02/2026\",\"Part paid\"",
                "\"20/01/2026\",\"500.0\",\"01/02/2026\",\"Part paid\""), Files.readAllLines(files[0].toPath()));
    }

    @Test
    public void reminderDialogAndDatePickersStoreTheReminder() {
        TestData.signIn();
        // The due date is 5 days past, with reminders off, type Only, order Before and 3 days.
        BorrowerCompleteDetails person = TestData.borrower("Asha", 10000, 2500, TestData.date(-5), "9876500001");
        BorrowerDetails details = person.getBorrowerDetails();
        details.setBorrowerReminder(false);
        details.setBorrowerReminderType("Only");
        details.setBorrowerReminderOrder("Before");
        details.setBorrowerReminderDays(3);
        details.setBorrowerSmsSendStatus(false);
        TestData.store(person);
        BorrowerDetailsActivity screen = open(person).get();
        // A past due date shows a negative count in red.
        assertEquals("-5 days", text(screen, R.id.no_of_days));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.no_of_days)).getCurrentTextColor());

        // Each picker writes its date and recomputes the reminder date, 3 days before the due date.
        screen.findViewById(R.id.loan_date).performClick();
        // A loan date 40 days back is stored as d/M/yyyy, without zero padding.
        TestData.pickDate(TestData.day(-40));
        assertEquals(TestData.date("d/M/yyyy", -40), totals().getLoanDate());
        // A loan date change still recomputes the reminder date: due −5 minus 3 days gives −8.
        assertEquals(TestData.date(-8), stored().getBorrowerReminderDate());
        // The SMS-sent flag stays false after the loan date changes.
        assertFalse(stored().isBorrowerSmsSendStatus());
        screen.findViewById(R.id.due_date).performClick();
        // A due date 20 days ahead gives a reminder at 20 − 3 = 17 and sets the SMS-sent flag to
        // true.
        TestData.pickDate(TestData.day(20));
        assertEquals(TestData.date("d/M/yyyy", 20), totals().getDueDate());
        assertEquals(shown(20), text(screen, R.id.due_date));
        assertEquals(TestData.date(17), stored().getBorrowerReminderDate());
        assertTrue(stored().isBorrowerSmsSendStatus());

        // While reminders are off, the reminder button only shows enable_reminder. Turning the
        // toggle on stores the flag and opens the dialog.
        screen.findViewById(R.id.ll_reminder).performClick();
        assertEquals(app.getString(R.string.enable_reminder), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tb_autoReminder).performClick();
        assertTrue(stored().isBorrowerReminder());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView days = dialog.findViewById(R.id.et_days);
        // Empty days and zero days are each rejected with a toast and leave the stored 3
        // unchanged.
        days.setText("");
        dialog.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please enter days.", ShadowToast.getTextOfLatestToast());
        days.setText("0");
        dialog.findViewById(R.id.bt_submit).performClick();
        assertEquals("Enter vaild reminder days", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().getBorrowerReminderDays());
        // Submitted without new picks: the stored type and order stay, "Before" counts back.
        days.setText("4");
        // 4 days Before a due date 20 days ahead gives 20 − 4 = 16.
        dialog.findViewById(R.id.bt_submit).performClick();
        TestData.idle();
        assertEquals("Only", stored().getBorrowerReminderType());
        assertEquals("Before", stored().getBorrowerReminderOrder());
        assertEquals(4, stored().getBorrowerReminderDays());
        assertEquals(TestData.date(16), stored().getBorrowerReminderDate());

        screen.findViewById(R.id.ll_reminder).performClick();
        dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView type = dialog.findViewById(R.id.s_reminderType);
        // Clearing the type's text counts as no type selected.
        type.setText("", false);
        dialog.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please select reminder type.", ShadowToast.getTextOfLatestToast());
        // Item 1 of the type list stores "Every". The order list, R.id.spinner here, still needs a
        // pick, and its item 0 stores "After".
        pick(type, 1);
        dialog.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please select reminder order.", ShadowToast.getTextOfLatestToast());
        pick(dialog.findViewById(R.id.spinner), 0);
        dialog.findViewById(R.id.bt_submit).performClick();
        TestData.idle();
        assertEquals("Every", stored().getBorrowerReminderType());
        assertEquals("After", stored().getBorrowerReminderOrder());
        // After counts forward, 20 + 4 = 24, using the 4 days kept from the earlier submit.
        assertEquals(TestData.date(24), stored().getBorrowerReminderDate());
    }

    private static ActivityController<BorrowerDetailsActivity> open(BorrowerCompleteDetails person) {
        // The screen reads the borrower from the borrower_complete_details extra; setup() brings
        // it to resumed before the idle.
        ActivityController<BorrowerDetailsActivity> screen = Robolectric.buildActivity(BorrowerDetailsActivity.class,
                new Intent().putExtra("borrower_complete_details", person)).setup();
        TestData.idle();
        return screen;
    }

    private static void ledger(String date, double amount, String comment) {
        // Each call pushes a new child under borrower 9876500001's ledger; the fixed "01/02/2026"
        // is what the export shows as DueDate.
        TestData.user("wasooli").child("9876500001").push()
                .setValue(new WasooliDetails(null, amount, "2", 0, "01/02/2026", comment, date));
    }

    private static BorrowerTotalWasooliDetails totals() {
        return TestData.read("borrower_total_wasooli/9876500001", BorrowerTotalWasooliDetails.class);
    }

    private static BorrowerDetails stored() {
        return TestData.read("borrowers/9876500001", BorrowerDetails.class);
    }

    /** Picks a drop-down item as a tap on the spinner's list does. */
    private static void pick(AutoCompleteTextView spinner, int position) {
        // Idling on both sides of showDropDown lets pending UI work finish before a row is
        // selected.
        TestData.idle();
        spinner.showDropDown();
        TestData.idle();
        spinner.setListSelection(position);
        spinner.performCompletion();
    }

    private static String shown(int days) {
        // The date that many days from today, in the screen's dd MMM,yyyy display form.
        return TestData.date("dd MMM,yyyy", days);
    }

    private static String text(BorrowerDetailsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
