// Stand-in for Firebase Remote Config: one per running app. Nothing can be fetched here, so
// values come only from the defaults set on it.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import net.vrallev.android.context.AppContext;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /**
     * The Application this instance belongs to; a new Application starts with no defaults.
     */
    private final Context app;
    private final Map<String, String> defaults = new HashMap<>();
    private final FirebaseRemoteConfigInfo info =
            new FirebaseRemoteConfigInfo(new FirebaseRemoteConfigSettings(false));

    private FirebaseRemoteConfig(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = AppContext.get();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Succeeds at once and brings nothing new.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * false: no fetched values are ever waiting to be activated.
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * Replaces the defaults. Values are kept as text, as the service keeps them.
     */
    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * The value for key as a double; 0 when there is none or it isn't a number.
     */
    public synchronized double getDouble(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }
}
