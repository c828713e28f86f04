/*
 * Robolectric tests of the dashboard screen, driven by borrower records that TestData writes to
 * the store before or while the activity runs. The checks cover the outstanding total label, the
 * pie chart values and the due-today list with its click-through to borrower details. They also
 * check that the figures follow later writes live and stop following them once the activity is
 * destroyed. The remaining test covers the promo buttons, the bottom navigation targets and the
 * press-back-twice exit.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Application context, used both to resolve string resources for expected texts and to reach
     * the same preference store the activity reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Each test starts signed in, so the dashboard loads the signed-in user's borrower data.
        TestData.signIn();
        // The stored symbol is what the outstanding label prints between the title and the amount,
        // giving texts such as "$ 6000".
        UserData.getInstance(app, "APP_INFO").put("default_currency_symbol", "$");
    }

    @Test
    public void totalsAndDueTodayListFromStoredData() {
        // Outstanding is the sum of loan minus paid: Asha 5000 − 2000 = 3000, Ravi 3000 − 0 =
        // 3000, Mohan 4000 − 4000 = 0, for 6000 in all.
        TestData.store(TestData.borrower("Asha", 5000, 2000, TestData.date(0), "9876500001"));
        TestData.store(TestData.borrower("Ravi", 3000, 0, TestData.date(10), "9876500002"));
        TestData.store(TestData.borrower("Mohan", 4000, 4000, TestData.date(0), "9876500003"));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Lets queued background work and callbacks run so the loaded totals reach the views
        // before they are read.
        TestData.idle();
        TextView outstanding = dashboard.findViewById(R.id.outstanding_loan);
        assertEquals(app.getString(R.string.outstanding_loan) + " $ 6000", outstanding.getText().toString());
        List<Entry> slices = ((PieChart) dashboard.findViewById(R.id.piechart)).getData().getDataSet().getYVals();
        // The first pie slice carries the same 6000 outstanding figure as the label.
        assertEquals(6000f, slices.get(0).getVal(), 0);
        assertEquals(300f, slices.get(1).getVal(), 0);

        // Sita is written after the screen is up and the label reaches 6000 + 1000 = 7000 without
        // any rebuild, so the dashboard keeps listening to stored data.
        TestData.store(TestData.borrower("Sita", 1000, 0, TestData.date(5), "9876500004"));
        assertEquals(app.getString(R.string.outstanding_loan) + " $ 7000", outstanding.getText().toString());

        RecyclerView dueToday = dashboard.findViewById(R.id.recyclerview1);
        // A RecyclerView adds no child rows until it is measured and laid out; without these two
        // steps getChildAt(0) would return null.
        dueToday.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        dueToday.layout(0, 0, 1000, 400);
        // Only Asha counts: Ravi and Sita are due later, and Mohan is due today but has nothing
        // left to pay.
        assertEquals(1, dueToday.getAdapter().getItemCount());
        View row = dueToday.getChildAt(0);
        assertEquals("Asha", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Clicking a row starts the details screen with the whole borrower record attached,
        // checked here through its borrower id.
        row.performClick();
        Intent details = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BorrowerDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("9876500001", ((BorrowerCompleteDetails) details.getSerializableExtra("borrower_complete_details"))
                .getBorrowerDetails().getBorrowerId());
    }

    @Test
    public void laterDueBorrowersJoinTheListAndOverpaidOnesStayOffUntilTheScreenIsGone() {
        TestData.store(TestData.borrower("Asha", 5000, 2000, TestData.date(0), "9876500001"));
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        TestData.idle();
        // Ravi is due today with 3000 unpaid, so he joins the already open list next to Asha.
        TestData.store(TestData.borrower("Ravi", 3000, 0, TestData.date(0), "9876500002"));
        // Mohan has paid 4300 against a 4000 loan, so he stays off the list and the count remains
        // 2.
        TestData.store(TestData.borrower("Mohan", 4000, 4300, TestData.date(0), "9876500003"));
        RecyclerView dueToday = controller.get().findViewById(R.id.recyclerview1);
        assertEquals(2, dueToday.getAdapter().getItemCount());

        TextView outstanding = controller.get().findViewById(R.id.outstanding_loan);
        String shown = outstanding.getText().toString();
        // After the full teardown a further due-today borrower changes neither the label nor the
        // list count, so the listeners end with the screen.
        controller.pause().stop().destroy();
        TestData.store(TestData.borrower("Sita", 1000, 0, TestData.date(0), "9876500004"));
        assertEquals(shown, outstanding.getText().toString());
        assertEquals(2, dueToday.getAdapter().getItemCount());
    }

    @Test
    public void linksBottomNavigationAndBackTwiceToLeave() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestData.idle();

        // Both promo buttons open an intent whose data string is a fixed web address.
        dashboard.findViewById(R.id.appDemoBtn).performClick();
        assertEquals("https://youtu.be/h39x6evFx4M", shadowOf(dashboard).getNextStartedActivity().getDataString());
        dashboard.findViewById(R.id.wasooliPro).performClick();
        assertEquals("https://promo-app.example/link", shadowOf(dashboard).getNextStartedActivity().getDataString());

        ViewGroup items = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.navigation)).getChildAt(0);
        // The first bottom item is the dashboard itself, so tapping it starts nothing.
        items.getChildAt(0).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        Class<?>[] screens = {BorrowerListActivity.class, AddBorrowerActivity.class, BorrowerImportActivity.class,
                SettingsActivity.class};
        // Items 1 to 4 map, in order, to the four screens in the array.
        for (int i = 0; i < screens.length; i++) {
            items.getChildAt(i + 1).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        BottomNavigationView listNavigation = Robolectric.buildActivity(BorrowerListActivity.class).setup().get()
                .findViewById(R.id.navigation);
        // The borrower-list screen marks its own bottom item as checked.
        assertTrue(listNavigation.getMenu().findItem(R.id.navigation_borrower_list).isChecked());

        dashboard.onBackPressed();
        // The first back press only shows the toast and opens the exit window.
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the window is measured in wall-clock time
        // The wait has expired the window, so this press counts as a first press again and the
        // activity stays open.
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // A press inside the fresh window finishes the activity.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
