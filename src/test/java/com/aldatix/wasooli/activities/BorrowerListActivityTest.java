/*
 * Drives the borrower list through its RecyclerView adapter: row contents, the search box filter,
 * the per-row overflow menu, and row and currency taps. Before each test, three borrowers are
 * stored, the screen is built, and list holds the RecyclerView. Filtering publishes in the
 * background, so each row count check goes through rows. rows waits for the adapter, then lays the
 * list out by hand so child views exist. menu finds the overflow popup among the window roots and
 * taps an item by its id.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BorrowerListActivityTest {

    private BorrowerListActivity screen;
    private RecyclerView list;

    @Before
    public void threeBorrowersStored() {
        TestData.signIn();
        // Only Mohan has a ledger comment. Ravi has a second number, 9123411111, and has paid
        // 1200. Bharat is 2 days overdue and gets an extra ledger child, so removal of the ledger
        // can be checked.
        BorrowerCompleteDetails mohan = TestData.borrower("Mohan", 4000, 0, TestData.date(10), "9123400003");
        mohan.getWasooliDetails().setComment("Pays monthly");
        TestData.store(mohan);
        TestData.store(TestData.borrower("Ravi", 5000, 1200, TestData.date(1), "9876500001", "9123411111"));
        TestData.store(TestData.borrower("Bharat", 3000, 0, TestData.date(-2), "9876500002"));
        TestData.user("wasooli").child("9876500002").child("entry").setValue("loan");
        screen = Robolectric.buildActivity(BorrowerListActivity.class).setup().get();
        TestData.idle();
        list = screen.findViewById(R.id.rv_borrowerList);
    }

    @Test
    public void listsSearchesAndDeletesThroughTheAdapter() throws InterruptedException {
        rows(3);
        assertRow(0, "Mohan", "9123400003", "4000.0", "10 days", "Pays monthly");
        // Pending is loan minus paid: 5000 − 1200 = 3800.0. One day is written in the singular,
        // and a missing comment shows N/A.
        assertRow(1, "Ravi", "9876500001", "3800.0", "1 day", "N/A");
        assertRow(2, "Bharat", "9876500002", "3000.0", "-2 days", "N/A");
        assertEquals(Color.GREEN, text(1, R.id.no_of_days).getCurrentTextColor());
        assertEquals(Color.RED, text(2, R.id.no_of_days).getCurrentTextColor());

        // Matching ignores case: "ra" finds Ravi and Bharat but not Mohan.
        search("ra");
        rows(2);
        assertEquals("Ravi", text(0, R.id.name).getText().toString());
        assertEquals("Bharat", text(1, R.id.name).getText().toString());
        // Ravi's second number 9123411111 also contains 91234, yet only Mohan is expected, so only
        // the shown first number is searched.
        search("91234");
        rows(1);
        assertEquals("Mohan", text(0, R.id.name).getText().toString());
        // An empty query brings back all three.
        search("");
        rows(3);

        // Deleting Bharat removes his borrower, totals and ledger nodes and leaves the others
        // stored.
        menu(2, R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        rows(2);
        assertEquals("Ravi", text(1, R.id.name).getText().toString());
        assertNull(TestData.read("borrowers/9876500002", BorrowerDetails.class));
        assertNull(TestData.read("borrower_total_wasooli/9876500002", BorrowerTotalWasooliDetails.class));
        assertNull(TestData.read("wasooli/9876500002", Object.class));
        assertNotNull(TestData.read("borrowers/9876500001", BorrowerDetails.class));

        // With the filter on, row 0 is Ravi, so a delete from the filtered list must remove the
        // borrower shown there.
        search("ra");
        rows(1);
        menu(0, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        rows(0);
        assertNull(TestData.read("borrowers/9876500001", BorrowerDetails.class));
    }

    @Test
    public void rowCurrencyAndEditOpenTheirScreensClearingTheSearchAndCancelKeepsTheBorrower() throws InterruptedException {
        // Opening a row from a filtered list clears the search, as the three rows counted next
        // show.
        search("Ravi");
        rows(1);
        list.getChildAt(0).performClick();
        assertOpened(BorrowerDetailsActivity.class);
        rows(3);
        // Row 1 is Ravi again, and each screen opened receives his record in the
        // borrower_complete_details extra.
        list.getChildAt(1).findViewById(R.id.rupees).performClick();
        assertOpened(TransactionActivity.class);
        menu(1, R.id.action_edit);
        assertOpened(ProfileEditActivity.class);

        // Cancel leaves Ravi's borrower and totals stored and the list at three rows.
        menu(1, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestData.idle();
        rows(3);
        assertNotNull(TestData.read("borrowers/9876500001", BorrowerDetails.class));
        assertNotNull(TestData.read("borrower_total_wasooli/9876500001", BorrowerTotalWasooliDetails.class));
    }

    /** Waits (bounded) for the adapter's background filter to publish that many rows, then lays them out. */
    private void rows(int expected) throws InterruptedException {
        // At most 100 tries of 20 ms, about 2 seconds; the final assertEquals reports the mismatch
        // if the count never arrives.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(20);
            TestData.idle();
        }
        // A RecyclerView creates child views only on layout; the 1000 × 3000 box gives the rows
        // the tests expect room to exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        assertEquals(expected, list.getChildCount());
    }

    private TextView text(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private void assertRow(int row, String name, String number, String pending, String days, String comment) {
        assertEquals(name, text(row, R.id.name).getText().toString());
        // Labels come from string resources followed by " : " and the value.
        assertEquals(screen.getString(R.string.mobile_number) + " : " + number, text(row, R.id.tv_phoneNumber).getText().toString());
        assertEquals(screen.getString(R.string.pending_loan) + " : " + pending, text(row, R.id.total_amt).getText().toString());
        assertEquals(days, text(row, R.id.no_of_days).getText().toString());
        assertEquals(comment, text(row, R.id.comments).getText().toString());
    }

    private void search(String query) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(query);
    }

    private void assertOpened(Class<?> activity) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals("9876500001", ((BorrowerCompleteDetails) intent.getSerializableExtra("borrower_complete_details"))
                .getBorrowerDetails().getBorrowerId());
    }

    /** Taps the row's overflow and then the menu entry in the popup window it shows. */
    private void menu(int row, int itemId) {
        // The popup opens in its own window, and the last root name is taken as the newest window.
        list.getChildAt(row).findViewById(R.id.overflow).performClick();
        TestData.idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        ListView popup = findList(windows.getRootView(names[names.length - 1]));
        // Taps each item whose menu id matches, passing the adapter's item id as the click id.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == itemId) {
                popup.performItemClick(null, i, popup.getAdapter().getItemId(i));
            }
        }
        TestData.idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
