// Stand-in for AdMob's native express banner (an ad network SDK): a plain view; a load fails with
// a network error when the device is offline and succeeds otherwise, without any real request.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

public class NativeExpressAdView extends View {

    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    public AdSize adSize;
    public String adUnitId;
    public AdListener listener;
    public boolean loaded;
    public boolean paused;
    public boolean destroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        Log.i("NativeExpressAdView", "Banner " + adUnitId + " (" + adSize + ") for " + request
                + (loaded ? ": loaded" : ": failed, no network"));
        // The listener is called before loadAd returns; the SDK loads in the background and calls
        // back later.
        if (listener != null) {
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
