package com.aldatix.wasooli.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.aldatix.wasooli.shared_preferences.UserData;

import java.util.Locale;

/**
 * Applies the language saved as "default_language" in APP_INFO ("en" or "hi").
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        return setLocale(context, UserData.getInstance(context, "APP_INFO").getString("default_language", "en"));
    }

    /**
     * Returns a context whose resources use the given language.
     */
    public static Context setLocale(Context context, String languageCode) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        return context.createConfigurationContext(configuration);
    }
}
