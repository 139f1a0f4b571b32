// Stand-in for AdMob's interstitial ad (an ad network SDK): loading marks it ready, showing uses
// it up and reports it closed at once; no network and no UI.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        Log.d(TAG, "Created for " + context.getPackageName());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "Loaded interstitial " + adUnitId + " for " + request);
        loaded = true;
        if (listener != null) {
            // The listener hears of the load before loadAd returns, while the SDK loads in the
            // background and calls onAdLoaded later.
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "The interstitial " + adUnitId + " is not loaded yet");
            return;
        }
        loaded = false;
        Log.i(TAG, "Shown and closed interstitial " + adUnitId);
        AdListener current = listener;
        if (current != null) {
            current.onAdClosed();
        }
    }
}
