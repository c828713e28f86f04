/*
 * A settings screen inside the navigation shell that loads a banner ad, lets the user choose the
 * app language and the reporting currency, and links out to sharing, social pages and the store.
 * Choices go into the APP_INFO preferences held by UserData. The language is saved through the
 * spinner's item-selected callback, and the currency through the auto-complete item-click
 * listener. The rating bar and link icons only launch outside intents, and back opens a fresh
 * dashboard task.
 */
package com.aldatix.wasooli.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.Arrays;

public class SettingsActivity extends BaseNavigationViewActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    TextView reporting_currency, rate_us,reach_us, share_text, facebook_text, twitter_text, web_text;
    Spinner spn_language;
    MaterialAutoCompleteTextView spn_currency;
    /**
     * The index order matters: onItemSelected maps position 0 to "en" and position 1 to "hi".
     */
    String Language[] = {"English","Hindi"};
    AppCompatRatingBar rating;
    ImageView  share, facebook, twitter, web;
    private UserData appData;
    private String default_currency, default_currency_symbol;

    /**
     * Parallel arrays from resources. The symbol at index i belongs to the currency at index i.
     */
    private String[] currencyList, currencySymbolList;
    private AdView mAdView;

    /**
     * Returns the settings layout to the base class, which is expected to set it as the content
     * view.
     */
    @Override
    int getContentViewId() {
        return R.layout.activity_settings;
    }
    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_setting;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad view is looked up right after super.onCreate, so the base class must have set the
        // content view by then.
        mAdView =findViewById(R.id.settingAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Stored currency defaults are read before init, which shows default_currency in the
        // currency field.
        appData = UserData.getInstance(this, "APP_INFO");
        default_currency = appData.getString("default_currency", "");
        default_currency_symbol = appData.getString("default_currency_symbol", "");

        setTitle("Settings");
        init();
        setView();
    }

    public void init(){

        share = findViewById(R.id.share);
        share.setOnClickListener(this);
        facebook =  findViewById(R.id.facebook);
        facebook.setOnClickListener(this);
        twitter = findViewById(R.id.twitter);
        twitter.setOnClickListener(this);
        web = findViewById(R.id.web);
        web.setOnClickListener(this);

        reporting_currency = findViewById(R.id.reporting_currency);
        rate_us = findViewById(R.id.rate_us);
        reach_us = findViewById(R.id.reach_us);
        share_text = findViewById(R.id.share_text);
        facebook_text = findViewById(R.id.facebook_text);
        twitter_text = findViewById(R.id.twitter_text);
        web_text = findViewById(R.id.web_text);

        spn_language = findViewById(R.id.spnr_language);
        spn_currency = findViewById(R.id.spnr_currency);

        // Suggestions appear after one typed character.
        spn_currency.setThreshold(1);
        spn_currency.setOnClickListener(this);

        spn_language.setOnItemSelectedListener(this);


        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Language);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_language.setAdapter(languageAdapter);
        // Starts at the stored language, so the first selection callback changes nothing.
        spn_language.setSelection("hi".equals(appData.getString("default_language", "en")) ? 1 : 0);


        // The item-selected callback acts on the language spinner only. The currency choice is
        // saved by the item-click listener below.
        spn_currency.setOnItemSelectedListener(this);
        currencyList = getResources().getStringArray(R.array.currency);
        currencySymbolList = getResources().getStringArray(R.array.currency_symbol);

        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currencyList);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_currency.setAdapter(currencyAdapter);
        // Shows the stored currency as text only, so no item click fires and nothing is saved
        // until the user picks one.
        spn_currency.setText(default_currency);
        spn_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position is relative to the filtered suggestion list, so the item is found
                // by value in the full list. For example, a pick at filtered position 0 that is
                // currencyList[3] stores currencySymbolList[3].
                String item = (String) adapterView.getItemAtPosition(i);
                int pos = Arrays.asList(currencyList).indexOf(item);
                appData.put("default_currency", item);
                appData.put("default_currency_symbol", currencySymbolList[pos]);

            }
        });
        rating =  findViewById(R.id.rating);
        // Any rating change, including the first tap, opens the download page and does not store
        // the rating.
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app-download.example/"));
                startActivity(intent);

            }
        });


        // Before Lollipop the star drawable is tinted green by hand, and any failure there is only
        // printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Drawable starProgressDrawable = rating.getProgressDrawable();
                if (starProgressDrawable != null) {
                    DrawableCompat.setTint(starProgressDrawable, ContextCompat.getColor(this, R.color.green));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A new language choice is stored as LoginActivity stores it, and the screen restarts in it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every position other than 1 counts as English.
        String languageCode = position == 1 ? "hi" : "en";
        if (parent == spn_language && !languageCode.equals(appData.getString("default_language", "en"))) {
            appData.put("default_language", languageCode);
            reset();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    public void setView(){
        reporting_currency.setText(getResources().getString(R.string.reporting_currency));
        rate_us.setText(getResources().getString(R.string.rate_us));
        reach_us.setText(getResources().getString(R.string.reach_us));
        share_text.setText(getResources().getString(R.string.share));
        facebook_text.setText(getResources().getString(R.string.facebook));
        twitter_text.setText(getResources().getString(R.string.twitter));
        web_text.setText(getResources().getString(R.string.web));
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW for that URI.
     */
    public void openURL(String url){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                try {

                    // Shares a plain-text message with the download link through a chooser, and
                    // any exception while starting it is ignored.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String shareMessage = "\nManage all your Loans and Borrowers. Download Wasooli\n";
                    shareMessage = shareMessage + "https://app-download.example/";
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                }
                break;

            case R.id.facebook:
                openURL(getString(R.string.facebook_link));
                break;
            case R.id.twitter:
                openURL(getString(R.string.twitter_link));
                break;
            case R.id.web:
                openURL( getString(R.string.website_link));
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // NEW_TASK together with CLEAR_TASK drops every screen in the task and starts the
        // dashboard as its only screen.
        startActivity(new Intent(SettingsActivity.this, DashboardActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
    }
}
