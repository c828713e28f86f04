package com.aldatix.wasooli.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's remote config (read by SplashActivity for the version gate).
 */
public class RemoteConfig {

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseRemoteConfig.getInstance();
    }
}
