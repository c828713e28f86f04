// Stand-in for the mobile ads SDK's MobileAds: there is no ad service here, so starting it does
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
