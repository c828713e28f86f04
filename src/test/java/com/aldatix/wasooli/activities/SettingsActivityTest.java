/*
 * Robolectric tests of the settings screen. The first chooses a currency by typing in the
 * auto-complete field and follows the stored symbol onto the dashboard and the borrower list. The
 * second changes the language, which restarts the screen in the new locale. The third covers the
 * share, social, rating and back actions and the intents they start. All three read and write the
 * "APP_INFO" preference store that the other screens also read.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created along with the test instance, so it points at the same store the activities open.
     */
    private final UserData appData = UserData.getInstance(app, "APP_INFO");

    @Test
    public void typedCurrencyChoiceStoresItsSymbolForDashboardAndBorrowerList() throws Exception {
        appData.put("default_currency", "INR");
        appData.put("default_currency_symbol", "₹");
        TestData.signIn();
        // With loan 5000 and 1200 paid, the dashboard later shows 3800 outstanding.
        TestData.store(TestData.borrower("Asha Rao", 5000, 1200, TestData.date(10), "9000000001"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MaterialAutoCompleteTextView currency = settings.findViewById(R.id.spnr_currency);
        assertEquals("INR", currency.getText().toString());

        // "E" leaves EUR as the first suggestion, while the first symbol of the full list is ₹.
        currency.setText("E");
        // Auto-complete filtering runs off the main thread, so the loop idles and waits up to 100
        // × 20 ms = 2 s until "E" has narrowed the adapter to a single entry.
        for (int i = 0; i < 100 && currency.getAdapter().getCount() != 1; i++) {
            TestData.idle();
            Thread.sleep(20);
        }
        currency.showDropDown();
        TestData.idle();
        // Picks the first entry of the filtered list, so the stored code and symbol follow that
        // entry and not the first one of the full list.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("EUR", appData.getString("default_currency"));
        assertEquals("€", appData.getString("default_currency_symbol"));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestData.idle();
        // 5000 − 1200 = 3800, printed after the newly stored symbol.
        assertTrue(((TextView) dashboard.findViewById(R.id.outstanding_loan)).getText().toString().contains("€ 3800"));
        BorrowerListActivity list = Robolectric.buildActivity(BorrowerListActivity.class).setup().get();
        TestData.idle();
        RecyclerView rows = list.findViewById(R.id.rv_borrowerList);
        // List rows print the symbol with a trailing space in their own amount label.
        assertEquals("€ ", ((TextView) rows.getChildAt(0).findViewById(R.id.rupees)).getText().toString());
    }

    @Test
    public void languageChoiceIsStoredAndTheScreenRestartsInIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestData.idle();
        // A plain start neither restarts the screen nor stores a language.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("", appData.getString("default_language"));

        ((Spinner) settings.findViewById(R.id.spnr_language)).setSelection(1);
        TestData.idle();
        assertEquals("hi", appData.getString("default_language"));
        // Choosing Hindi stores "hi", then starts a new settings screen and finishes this one so
        // the text reloads.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        settings = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        TestData.idle();
        // The restarted screen does not restart again, shows Hindi as selected and labels its
        // views with the Hindi strings.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spnr_language)).getSelectedItemPosition());
        Configuration hindi = new Configuration(app.getResources().getConfiguration());
        hindi.setLocale(new Locale("hi"));
        String hindiTitle = app.createConfigurationContext(hindi).getString(R.string.reporting_currency);
        // Guards the next check, as an equal pair of strings would let it pass without any change.
        assertNotEquals(app.getString(R.string.reporting_currency), hindiTitle);
        assertEquals(hindiTitle, ((TextView) settings.findViewById(R.id.reporting_currency)).getText().toString());
    }

    @Test
    public void shareLinksRatingAndBackOpenTheirTargets() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is wrapped in a chooser, so the inner send intent is read from its extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://app-download.example/"));

        int[] links = {R.id.facebook, R.id.twitter, R.id.web};
        int[] urls = {R.string.facebook_link, R.string.twitter_link, R.string.website_link};
        // Each social button opens a view intent on the matching link string resource.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            Intent open = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(app.getString(urls[i]), open.getDataString());
        }

        ((RatingBar) settings.findViewById(R.id.rating)).setRating(4);
        // Setting a rating opens the download page.
        assertEquals("https://app-download.example/", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        // The mask checks only that both task flags are set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                back.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());
    }
}
