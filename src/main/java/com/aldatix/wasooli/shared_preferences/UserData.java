/*
 * Wraps one SharedPreferences file chosen by name. Missing keys read as false or the empty string,
 * and writes are asynchronous.
 */
package com.aldatix.wasooli.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file: "USER_INFO" holds the sign-in state, "APP_INFO" the language
 * and currency choices.
 */
public class UserData {

    private final SharedPreferences preferences;

    private UserData(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static UserData getInstance(Context context, String prefsName) {
        // Each call makes a new wrapper. The platform returns the same preferences object for a
        // given name, so separate wrappers see each other's writes.
        return new UserData(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        // apply returns before the value reaches disk, but later reads in this process already see
        // it.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
