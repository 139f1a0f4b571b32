// Stand-in for AdMob's ad listener (an ad network SDK): no-op callbacks that callers override.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
