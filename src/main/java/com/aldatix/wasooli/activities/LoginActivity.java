/*
 * Collects a display language and a currency, requires the terms checkbox, then signs the user in
 * with Google and exchanges that account for a Firebase session. Language choices are written to
 * the APP_INFO store and applied through LocaleHelper to re-read the screen titles. The chosen
 * currency code and its symbol go into the same store, and the dashboard later reads the symbol
 * from there. The sign-in button launches the Google picker, onActivityResult turns its result
 * into a Firebase credential, and the completion callback marks the user as logged in and replaces
 * this screen with DashboardActivity.
 */
package com.aldatix.wasooli.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.aldatix.wasooli.utils.LocaleHelper;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult.
     * Results with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Names shown in the language spinner. onItemSelected matches these exact strings, so any
     * entry added here also needs a case there.
     */
    String[] Language = {"English", "हिंदी",};
    Spinner spn_language;
    TextView tv_language;
    MaterialAutoCompleteTextView tv_currency;
    /**
     * Parallel arrays loaded from resources: the symbol for currencyList[i] is
     * currencySymbolList[i], so both arrays must share the same order and length.
     */
    private String[] currencyList, currencySymbolList;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * userData holds login state (USER_INFO); appData holds language and currency preferences
     * (APP_INFO).
     */
    private UserData userData, appData;
    private TextView tv_terms_nd_condition;
    CheckBox rb_tnc;
    private TextView tv_titleLanguage, tv_titleCurrency;
    RelativeLayout btn_signin;
    private AdView mAdView;
    /**
     * Created in onActivityResult and dismissed in the sign-in completion callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAdView = findViewById(R.id.loginAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        appData = UserData.getInstance(this, "APP_INFO");
        userData = UserData.getInstance(this, "USER_INFO");

        init();

        // requestIdToken with the web client id makes the account carry the ID token that
        // firebaseAuthWithGoogle turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so every resource lookup of this activity goes through the
        // context that LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public void init() {
        rb_tnc = findViewById(R.id.rb_tnc);

        spn_language = findViewById(R.id.spnr_language);
        spn_language.setOnItemSelectedListener(this);
        // Setting the adapter makes the spinner report its first entry, so onItemSelected runs and
        // stores English unless the user picks another language.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.my_spinner_text_layout, Language);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_language.setAdapter(adapter);

        tv_terms_nd_condition = findViewById(R.id.tv_terms_nd_condition);
        SpannableString ss = new SpannableString(getResources().getString(R.string.terms_nd_condition));
        // Each literal occurrence of this phrase in the string resource is coloured and made
        // clickable. If a translated string lacks the phrase, the text stays plain.
        Pattern pattern = Pattern.compile("terms and conditions");
        Matcher matcher = pattern.matcher(ss);
        while (matcher.find()) {
            final int startPos = matcher.start();
            final int endPos = matcher.end();
            String pieceOfUrl = matcher.group(0);

            ss.setSpan(new ForegroundColorSpan(
                    getResources().getColor(R.color.colorAccent)), startPos, endPos, 0);

            // Opens the terms document in whichever app handles ACTION_VIEW for its link.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example/eula.pdf"));
                    startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            }, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_terms_nd_condition.setText(ss);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        tv_terms_nd_condition.setMovementMethod(LinkMovementMethod.getInstance());

        tv_language = findViewById(R.id.tv_language);

        tv_currency = findViewById(R.id.tv_currency);
        // Suggestions appear after one typed character. A tap on the field shows the full list
        // through onClick.
        tv_currency.setThreshold(1);
        tv_currency.setOnClickListener(this);
        currencyList = getResources().getStringArray(R.array.currency);
        currencySymbolList = getResources().getStringArray(R.array.currency_symbol);

        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currencyList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tv_currency.setAdapter(adapter);
        // Preset to INR, which passes the sign-in check only if INR is an entry of the currency
        // array.
        tv_currency.setText("INR");

        tv_titleLanguage = findViewById(R.id.tv_titleLanguage);
        tv_titleCurrency = findViewById(R.id.tv_titleCurrency);

        btn_signin = findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(this);
    }

    private void updateViews(String languageCode) {
        // setLocale returns a context whose resources use the new language. Only the two title
        // views are re-read here; other text on screen is not reloaded.
        Resources resources = LocaleHelper.setLocale(this, languageCode).getResources();
        tv_titleLanguage.setText(resources.getString(R.string.select_language));
        tv_titleCurrency.setText(resources.getString(R.string.select_currency));


    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Shows the picked name in the label and maps it to a language code. A name with no
        // matching case leaves the stored code as it was, and the fallback read is en.
        tv_language.setText(spn_language.getSelectedItem().toString());

        switch (spn_language.getSelectedItem().toString()) {
            case "English":
                appData.put("default_language", "en");
                break;
            case "हिंदी":
                appData.put("default_language", "hi");
                break;
        }

        updateViews(appData.getString("default_language", "en"));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin: {
                String selectedCurrency = tv_currency.getText().toString();
                // The typed text must equal one of the currency entries exactly. Free text or a
                // partial match shows a toast and stops here.
                if (TextUtils.isEmpty(selectedCurrency) || !Arrays.asList(currencyList).contains(selectedCurrency)) {
                    Toast.makeText(this, R.string.select_currency_, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: if INR sits at index 3 of the currency array, the symbol saved is
                    // currencySymbolList[3].
                    int pos = Arrays.asList(currencyList).indexOf(tv_currency.getText().toString().trim());
                    // The currency and symbol are saved before the terms check, so they stay
                    // stored even when sign-in is refused below.
                    appData.put("default_currency", tv_currency.getText().toString().trim());
                    appData.put("default_currency_symbol", currencySymbolList[pos]);

                    if (!rb_tnc.isChecked())
                        Toast.makeText(this, R.string.accept_tnc, Toast.LENGTH_SHORT).show();
                    else
                        signIn();
                }
                break;
            }
            case R.id.tv_currency: {
                tv_currency.showDropDown();
                break;
            }
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the picker failed or was cancelled. That case is
            // only logged, and no progress dialog is shown.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);

                // Shown until Firebase answers; the callback below dismisses it.
                progressDialog = ProgressDialog.show(this, "Loading", "Wait while loading...");

            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            mAuth.getCurrentUser();

                            userData.put("is_logged_in", true);

                            //Go to next activity
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            startActivity(intent);
                            // finish removes the login screen, so pressing back from the dashboard
                            // does not return here.
                            finish();

                        } else {
                            // The user is told and can tap sign-in again.
                            Log.d(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(LoginActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
