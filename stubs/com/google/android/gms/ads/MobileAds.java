// Stand-in for AdMob's SDK entry point (an ad network SDK): initializing only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "Initialized for " + context.getPackageName() + " with app id " + appId);
    }
}
