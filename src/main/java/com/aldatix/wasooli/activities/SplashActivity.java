/*
 * Decides where the app goes at launch by comparing the installed version code with a version
 * value held in Firebase Remote Config. onCreate reads the stored login flag, gets the shared
 * Remote Config instance, starts the Mobile Ads SDK and reads the package version code, then calls
 * getRemoteData, which fetches the config asynchronously. If the fetch succeeds and the installed
 * code is at least the remote value, or if the fetch fails, the user is sent to the dashboard when
 * logged in and to login otherwise, and the splash closes. If the fetch succeeds but the remote
 * value is higher, a non-cancelable update dialog appears instead.
 */
package com.aldatix.wasooli.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.aldatix.wasooli.utils.RemoteConfig;

public class SplashActivity extends AppCompatActivity {


    private static final long SPLASH_TIME_OUT = 3000;
    private boolean is_logged_in;
    private UserData userData;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Remote Config key whose numeric value is the newest published version code.
     */
    private static final String LATEST_APP_VERSION_CODE = "latest_app_version_code";
    /**
     * Starts at 1 and keeps that value if the package lookup below fails, so the version
     * comparison still has a number to use.
     */
    int versionNumber=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = UserData.getInstance(this, "USER_INFO");
        // Read once here and used later inside the fetch callback to choose between dashboard and
        // login.
        is_logged_in = userData.getBoolean("is_logged_in");
        mFirebaseRemoteConfig = RemoteConfig.getInstance();
        MobileAds.initialize(this, getString(R.string.adMobAppId));

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Integer version code, compared later against the double read from Remote Config.
            versionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        getRemoteData();
    }

    private void getRemoteData() {

        // Cached values count as fresh for 3600 seconds. Developer mode drops this to 0, so every
        // launch asks the server.
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();

                        }
                        // Read after activation so a successful fetch is reflected in the value.
                        // The same value is also shown in the dialog text.
                        final double latestVersion =  mFirebaseRemoteConfig.getDouble(LATEST_APP_VERSION_CODE);

                        if(task.isSuccessful()){
                            // An int is compared with a double, so installed 6 against remote 6.0
                            // proceeds, while installed 5 against 6.0 opens the update dialog.
                            if (versionNumber >= latestVersion) {
                                if(is_logged_in){
                                    startActivity(new Intent(SplashActivity.this,DashboardActivity.class));
                                }else {
                                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                                }
                                finish();

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                // Back cannot dismiss the dialog; the user must pick one of the
                                // two buttons.
                                builder.setCancelable(false);
                                builder.setTitle("Update Available")
                                        .setMessage("A new version of WASOOLI is available. Please update to version " + latestVersion + " now.")
                                        .setNegativeButton("No Thank's", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Closes the splash without starting any other
                                                // screen.
                                                finish();
                                            }
                                        });
                                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // Builds a store-listing address from this app's own
                                            // package name and opens it through a VIEW intent.
                                            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                            // Runs only if startActivity did not throw. If no app
                                            // can handle the intent, a toast appears and the
                                            // splash stays open with the dialog already dismissed.
                                            finish();
                                        } catch (ActivityNotFoundException anfe) {
                                            Toast.makeText(SplashActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                builder.create().show();
                            }
                        }
                        else {
                            // A failed fetch does not block launch: navigation runs exactly as it
                            // does when the app is up to date.
                            if(is_logged_in){
                                startActivity(new Intent(SplashActivity.this,DashboardActivity.class));
                            }else {
                                startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                            }
                            finish();
                        }
                    }
                });
    }

}
