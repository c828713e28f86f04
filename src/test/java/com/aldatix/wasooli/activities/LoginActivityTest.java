/*
 * Robolectric tests of the first-run flow. They cover the language and currency choices on the
 * login screen, the terms check and the Google sign-in round trip that ends on the dashboard, and
 * the splash screen's choice between opening the dashboard and asking for an update. Sign-in
 * results are fed back through receiveResult with the intent the screen itself started. Choices
 * land in the "APP_INFO" preference store and the login state in "USER_INFO".
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void hindiChoiceThenGoogleSignInOpensDashboard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With nothing stored yet, the currency field starts at INR.
        assertEquals("INR", ((TextView) login.findViewById(R.id.tv_currency)).getText().toString());

        ((Spinner) login.findViewById(R.id.spnr_language)).setSelection(1);
        TestData.idle();
        // Picking the second language entry stores "hi" at once, before any sign-in.
        assertEquals("hi", UserData.getInstance(app, "APP_INFO").getString("default_language"));
        Configuration hindi = new Configuration(app.getResources().getConfiguration());
        hindi.setLocale(new Locale("hi"));
        String hindiTitle = app.createConfigurationContext(hindi).getString(R.string.select_language);
        // Guards the next check: if the Hindi and default titles were equal, the title assertion
        // would pass even when no relabelling happened.
        assertNotEquals(app.getString(R.string.select_language), hindiTitle);
        assertEquals(hindiTitle, ((TextView) login.findViewById(R.id.tv_titleLanguage)).getText().toString());

        ((CheckBox) login.findViewById(R.id.rb_tnc)).setChecked(true);
        login.findViewById(R.id.btn_signin).performClick();
        // With the terms box ticked, the button starts the Google sign-in intent for a result
        // instead of showing a toast.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());

        // Returns a successful result that carries an account built with the shared test UID.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount(TestData.UID)));
        TestData.idle();
        // A successful sign-in stores the logged-in flag, exposes the UID through BaseActivity,
        // opens the dashboard, finishes the login screen and dismisses its wait dialog.
        assertTrue(UserData.getInstance(app, "USER_INFO").getBoolean("is_logged_in"));
        assertEquals(TestData.UID, BaseActivity.getUid());
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void currencyTermsAndCancelledSignInStopBeforeTheDashboard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserData appData = UserData.getInstance(app, "APP_INFO");

        ((TextView) login.findViewById(R.id.tv_currency)).setText("XYZ");
        login.findViewById(R.id.btn_signin).performClick();
        // An unknown currency code is rejected with a toast, and nothing is written, so the stored
        // value is still empty.
        assertEquals(app.getString(R.string.select_currency_), ShadowToast.getTextOfLatestToast());
        assertEquals("", appData.getString("default_currency"));

        ((TextView) login.findViewById(R.id.tv_currency)).setText("USD");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals(app.getString(R.string.accept_tnc), ShadowToast.getTextOfLatestToast());
        // A known code is saved together with its symbol even though the unticked terms box then
        // stops the sign-in.
        assertEquals("USD", appData.getString("default_currency"));
        assertEquals("$", appData.getString("default_currency_symbol"));
        // No sign-in intent is started while the terms are not accepted.
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        ((CheckBox) login.findViewById(R.id.rb_tnc)).setChecked(true);
        login.findViewById(R.id.btn_signin).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled result leaves the user signed out with no UID, and the screen stays open.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        TestData.idle();
        assertFalse(UserData.getInstance(app, "USER_INFO").getBoolean("is_logged_in"));
        assertNull(BaseActivity.getUid());
        assertFalse(login.isFinishing());

        // Firebase refuses the account's credential: the wait ends with a message.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount(TestData.UID, "")));
        TestData.idle();
        // The wait dialog is dismissed on failure too, and the user gets the sign-in failed
        // message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertNull(BaseActivity.getUid());
        assertFalse(login.isFinishing());
    }

    @Test
    public void splashOpensDashboardWhenSignedInAndAsksForAnUpdateWhenOutdated() {
        // A stored logged-in flag makes the splash go straight to the dashboard.
        UserData.getInstance(app, "USER_INFO").put("is_logged_in", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestData.idle();
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With the remote version code set to 2, the splash starts nothing and shows an update
        // dialog whose message names version 2.0.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("latest_app_version_code", 2));
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestData.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().contains("update to version 2.0"));
    }
}
