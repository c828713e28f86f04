package com.aldatix.wasooli.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.aldatix.wasooli.utils.LocaleHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Shared by the signed-in screens: the database root, the signed-in user's id and the saved
 * language.
 */
public class BaseActivity extends AppCompatActivity {

    public DatabaseReference mDatabase;

    public static DatabaseReference getmDatabase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public static String getUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Clears the screen by starting it afresh from its own intent.
     */
    public void reset() {
        startActivity(getIntent());
        finish();
    }
}
