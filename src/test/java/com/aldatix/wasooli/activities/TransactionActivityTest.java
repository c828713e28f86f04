/*
 * Robolectric tests of the recovery and loan entry screen for one stored borrower. Each test saves
 * through the form and reads back the written ledger entry, the borrower's running totals and the
 * reminder date and SMS flag. A recovery adds to the paid total; a loan raises the loan total and
 * moves the due date. Refused input writes nothing. The reminder order passed to open decides
 * whether the reminder falls before or after the due date.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

    /**
     * Borrower id and the key of the borrower's store paths.
     */
    private static final String ID = "9876500001";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void recoveryWritesTheEntryTotalsAndReminder() {
        TransactionActivity screen = open("Before");
        assertEquals("Asha", text(screen, R.id.name));
        // Pending is loan minus paid: 5000 − 1500 = 3500.
        assertEquals("Pending loan : 3500.0", text(screen, R.id.pending_amt));
        assertEquals(TestData.date("dd MMM,yyyy", 10), text(screen, R.id.due_date));
        // The due date is 10 days after today, shown as a count of days.
        assertEquals("10 days", text(screen, R.id.no_of_days));
        // Recovery is the default entry type, and its comment text is filled in for it.
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_recovered)).isChecked());
        assertEquals(app.getString(R.string.recovered), text(screen, R.id.comment));

        // Saving a 1500 recovery writes one ledger entry dated today and raises the paid total
        // from 1500 to 3000, while the loan stays at 5000.
        save(screen, "1500");
        WasooliDetails entry = entry();
        assertEquals(1500, entry.getLoanAmount(), 0);
        assertEquals(TestData.date(0), entry.getTransactionDate());
        assertEquals(app.getString(R.string.recovered), entry.getComment());
        BorrowerTotalWasooliDetails totals = totals();
        assertEquals(5000, totals.getLoanAmount(), 0);
        assertEquals(3000, totals.getTotalPaid(), 0);
        // "Before" counts the 2 days back from the due date.
        assertEquals(TestData.date(8), TestData.read("borrowers/" + ID + "/borrowerReminderDate", String.class));
        // A recovery leaves the SMS flag as it was stored: false.
        assertFalse(TestData.read("borrowers/" + ID, BorrowerDetails.class).isBorrowerSmsSendStatus());
        // Confirming the success dialog closes the screen.
        TestData.pressOk(R.string.transactions_successful);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loanWithPickedDatesRaisesTheLoanAndResetStartsAfresh() {
        TransactionActivity screen = open("After");
        // Switching to a loan swaps the default comment to the new loan text.
        screen.findViewById(R.id.rb_loan).performClick();
        assertEquals(app.getString(R.string.new_loan), text(screen, R.id.comment));
        screen.findViewById(R.id.due_date).performClick();
        // Chooses a new due date 40 days ahead; the next pick back-dates the entry to 3 days ago.
        TestData.pickDate(TestData.day(40));
        screen.findViewById(R.id.trans_date).performClick();
        TestData.pickDate(TestData.day(-3));
        assertEquals(TestData.date("dd MMM,yyyy", -3), text(screen, R.id.trans_date));

        save(screen, "2000");
        WasooliDetails entry = entry();
        assertEquals(2000, entry.getLoanAmount(), 0);
        // The entry stores dates as d/M/yyyy, while the form shows dd MMM,yyyy.
        assertEquals(TestData.date("d/M/yyyy", -3), entry.getTransactionDate());
        assertEquals(TestData.date("d/M/yyyy", 40), entry.getDueDate());
        // The loan total rises 5000 + 2000 = 7000, the paid total is untouched at 1500, and the
        // totals take the new due date.
        assertEquals(7000, totals().getLoanAmount(), 0);
        assertEquals(1500, totals().getTotalPaid(), 0);
        assertEquals(TestData.date("d/M/yyyy", 40), totals().getDueDate());
        // The new due date moves the reminder and re-arms its SMS.
        BorrowerDetails stored = TestData.read("borrowers/" + ID, BorrowerDetails.class);
        // With "After" the reminder falls 2 days past the new due date: 40 + 2 = 42.
        assertEquals(TestData.date(42), stored.getBorrowerReminderDate());
        assertTrue(stored.isBorrowerSmsSendStatus());

        // Reset reopens this screen with the same borrower and finishes the current one.
        screen.findViewById(R.id.reset).performClick();
        Intent fresh = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals("Asha", ((BorrowerCompleteDetails) fresh.getSerializableExtra("borrower_complete_details")).getBorrowerDetails().getBorrowerName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOrZeroAmountEmptyCommentAndOverpaymentWriteNothing() {
        TransactionActivity screen = open("");
        EditText amount = screen.findViewById(R.id.et_amount);
        EditText comment = screen.findViewById(R.id.comment);
        save(screen, "");
        // An empty amount is refused with a field error.
        assertEquals("Required", String.valueOf(amount.getError()));
        // Clears the error so that the next assertion cannot pass on the earlier one.
        amount.setError(null);
        save(screen, "0");
        assertEquals("Required", String.valueOf(amount.getError()));
        comment.setText("");
        save(screen, "100");
        // A valid amount with an empty comment puts the error on the comment instead.
        assertEquals("Required", String.valueOf(comment.getError()));
        comment.setText("Recovered");
        save(screen, "3501");
        // 3501 is one more than the 3500 pending, so it is refused with a toast.
        assertEquals(app.getString(R.string.amount_cannot_be_more), ShadowToast.getTextOfLatestToast());

        // After all four refusals there are no ledger entries, the paid total is still 1500, and
        // no success dialog was shown.
        assertNull(TestData.read("wasooli/" + ID, Map.class));
        assertEquals(1500, totals().getTotalPaid(), 0);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /** Signs in and opens the screen for a stored borrower: loan 5000, paid 1500, due in 10 days, reminder 2 days, SMS sent. */
    private static TransactionActivity open(String reminderOrder) {
        TestData.signIn();
        BorrowerCompleteDetails person = TestData.borrower("Asha", 5000, 1500, TestData.date(10), ID);
        BorrowerDetails details = person.getBorrowerDetails();
        // Sets the order under test and a 2-day offset, clearing the SMS flag before the record is
        // stored.
        details.setBorrowerReminderOrder(reminderOrder);
        details.setBorrowerReminderDays(2);
        details.setBorrowerSmsSendStatus(false);
        TestData.store(person);
        return Robolectric.buildActivity(TransactionActivity.class,
                new Intent().putExtra("borrower_complete_details", person)).setup().get();
    }

    private static void save(TransactionActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        screen.findViewById(R.id.save).performClick();
        // Lets the store writes and dialogs that the save triggers finish before the caller reads
        // anything.
        TestData.idle();
    }

    /** The only ledger entry of the borrower. */
    private static WasooliDetails entry() {
        // Reads the ledger node as a map of generated keys, asserts there is exactly one, then
        // reads that child as an entry.
        Map<?, ?> entries = TestData.read("wasooli/" + ID, Map.class);
        assertEquals(1, entries.size());
        return TestData.read("wasooli/" + ID + "/" + entries.keySet().iterator().next(), WasooliDetails.class);
    }

    private static BorrowerTotalWasooliDetails totals() {
        // Running loan, paid and due-date totals kept for the borrower.
        return TestData.read("borrower_total_wasooli/" + ID, BorrowerTotalWasooliDetails.class);
    }

    private static String text(TransactionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
