/*
 * Keeps the interstitial pacing state in one private SharedPreferences file: the collected points,
 * the points threshold and the time of the last shown ad. A single instance is created lazily and
 * shared by every caller.
 */
package com.sybefen.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {
    private static AdPreferences instance;
    private SharedPreferences preferences;

    private AdPreferences(Context context) {
        preferences = context.getSharedPreferences("sp_ads_library", Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call builds the instance; later contexts are ignored.
     */
    public static AdPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreferences(context);
        }
        return instance;
    }

    public double getCurrentPoints() {
        // The double is saved as its raw bits in a long, and the default 0 reads back as 0.0
        // points.
        return Double.longBitsToDouble(preferences.getLong("ads_current_points_to_show_interstitial", 0));
    }

    public int getPointsToShow(int defaultPoints) {
        // defaultPoints is only the default used until a threshold has been stored.
        return preferences.getInt("ads_points_to_show_interstitial", defaultPoints);
    }

    public void setCurrentPoints(double points) {
        preferences.edit().putLong("ads_current_points_to_show_interstitial", Double.doubleToRawLongBits(points)).apply();
    }

    public void setLastInterstitialTime(long value) {
        preferences.edit().putLong("ads_interstitial_last_time_showed", value).apply();
    }

    public long getLastInterstitialTime() {
        // The default 0 makes the elapsed time count from the epoch, so time protection passes
        // before the first show.
        return preferences.getLong("ads_interstitial_last_time_showed", 0);
    }

    public void setPointsToShow(int points) {
        preferences.edit().putInt("ads_points_to_show_interstitial", points).apply();
    }
}
