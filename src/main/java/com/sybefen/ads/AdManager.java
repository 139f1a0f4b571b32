package com.sybefen.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import debug.log.Logger;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

/**
 * Class to control ads flow. Interstitials are shown once enough points have been collected and, when enabled,
 * once a protection time has passed since the last one. It also places the banner ad inside its container.
 ***/
public class AdManager {
    private final AdsManager config = AdsManager.getInstance();

    // EXTERNAL VARIABLES
    private final WeakReference<Activity> activity;
    private final String interstitialAdUnitId;
    private final AdPreferences prefs;
    private final int bannerContainerId;
    private final AdSize adSize;
    // LOGIC VARIABLES
    private String bannerAdUnitId;
    private InterstitialAd interstitialAd;
    private NativeExpressAdView adView;

    private AdManager(Builder builder) {
        // The shared preferences instance gets the application context, and the activity itself is
        // held only weakly.
        this.prefs = AdPreferences.getInstance(builder.activity.getApplicationContext());
        this.activity = new WeakReference<>(builder.activity);
        this.interstitialAdUnitId = builder.interstitialAdUnitId;
        this.bannerContainerId = builder.bannerContainerId;
        this.adSize = builder.adSize;
        this.bannerAdUnitId = builder.bannerAdUnitId;
    }

    /**
     * The stored threshold wins. Before one is stored, getRandomMin or getInterstitialEvery is the
     * default, depending on getRandomMode.
     */
    private int getPointsToShow() {
        int defaultPoints = 0;
        if (config.getRandomMode()) {
            defaultPoints = config.getRandomMin();
        } else {
            defaultPoints = config.getInterstitialEvery();
        }
        return prefs.getPointsToShow(defaultPoints);
    }

    private long getLastInterstitialTime() {
        return prefs.getLastInterstitialTime();
    }

    /**
     * A negative precision throws. HALF_UP works on the exact binary value of the double, so 2.25
     * gives 2.3.
     */
    private double roundDouble(double value, int precision) {
        if (precision < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(precision, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Creates the banner ad view, adds it to the container with the given id and requests an ad.
     *
     * @param containerId Container id with banner space.
     **/
    private void loadBanner(int containerId) {
        // Nothing is added or requested while the activity is finishing.
        if (activity != null && !activity.get().isFinishing()) {
            ViewGroup bannerContainer = (ViewGroup) activity.get().findViewById(containerId);
            if (bannerContainer != null && !TextUtils.isEmpty(bannerAdUnitId)) {
                adView = new NativeExpressAdView(activity.get().getApplicationContext());
                adView.setAdSize(adSize);
                adView.setAdUnitId(bannerAdUnitId);
                bannerContainer.addView(adView);
            }

            // adView may come from an earlier call, and then it gets a new listener and request.
            if (adView != null) {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failed load collapses the banner to zero height. resumeBanner restores
                        // the height.
                        hideBanner();
                    }
                });

                AdRequest adRequest = buildAdRequest();
                adView.loadAd(adRequest);
            }
        }
    }

    private void pickRandomPointsToShow(int min, int max) {
        // Random value between min and max, both included
        double nextShow = (Math.random() * (max - (min - 1)) + min);
        Logger.log("Next random number to show ads : %d", (int) nextShow);
        prefs.setPointsToShow((int) nextShow);
    }

    private void resetInterstitial(boolean saveTime) {
        // The time is saved only on request, and it is the moment show() is called.
        interstitialAd.show();
        if (saveTime) {
            prefs.setLastInterstitialTime(System.currentTimeMillis());
        }
    }

    private boolean shouldShowInterstitial(double points) {
        double pointsToShowAds = getPointsToShow();
        // Points are rounded and stored before any check, so they keep adding up even when nothing
        // is shown. 0.7 + 0.2 is 0.8999999999999999 as a double and is stored as 0.9.
        double currentPoints = roundDouble(prefs.getCurrentPoints() + (points), 1);
        prefs.setCurrentPoints(currentPoints);
        Logger.log("Current points to show interstitial : %f of %d", currentPoints, (int) pointsToShowAds);
        boolean showForPoints = (currentPoints >= pointsToShowAds);
        // All must hold: getInterstitialEnabled, the threshold reached, and, when time protection
        // is on, strictly more than getProtectionSeconds since the last show.
        return config.getInterstitialEnabled() && showForPoints
                && (!config.getProtectionEnabled() || getSecondsSinceLastInterstitial() > config.getProtectionSeconds());
    }

    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Logger.log("Creating ad request...");
        Logger.log("How many test devices are available? %d", config.getTestDeviceIds().size());
        for (String device : config.getTestDeviceIds()) {
            builder.addTestDevice(device);
        }
        return builder.build();
    }

    private long getSecondsSinceLastInterstitial() {
        // With no show recorded the stored time is 0, so this counts seconds since the epoch and
        // the protection time passes.
        long secondsFromLastShow = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - getLastInterstitialTime());
        Logger.log("Seconds since last interstitial : %d ; Protection time : %d", secondsFromLastShow, config.getProtectionSeconds());

        return secondsFromLastShow;
    }

    private void updateBannerHeight() {
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        layoutParams.height = adSize.getHeightInPixels(activity.get());
        adView.setLayoutParams(layoutParams);
    }

    private void hideBanner() {
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        layoutParams.height = 0;
        adView.setLayoutParams(layoutParams);
    }

    /**
     * Creates the interstitial and requests its first ad.
     **/
    private void createInterstitial() {
        interstitialAd = new InterstitialAd(activity.get().getApplicationContext());
        interstitialAd.setAdUnitId(interstitialAdUnitId);

        AdRequest adRequest = buildAdRequest();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Points restart at zero after each shown interstitial. Only with getRandomMode is a new
     * threshold drawn; otherwise the stored one stays.
     */
    private void resetPoints() {
        prefs.setCurrentPoints(0);
        if (config.getRandomMode()) {
            pickRandomPointsToShow(config.getRandomMin(), config.getRandomMax());
        }
    }

    // PUBLIC MANAGEMENT METHODS

    /**
     * Creates the interstitial and loads the banner, each when it is enabled.
     **/
    public void start() {
        // Both ads depend on getAdsEnabled. Interstitial creation checks getInterstitialEnabled and
        // banner loading checks getBannerEnabled.
        if (config.getAdsEnabled()) {
            /* If interstitial is enable, we can create interstitial in background */
            if (config.getInterstitialEnabled() && interstitialAdUnitId != null) {
                createInterstitial();
            }
            /* If banner is enable, banner should be instantiate */
            if (config.getBannerEnabled()) {
                loadBanner(bannerContainerId);
            }
        }
    }

    /**
     * Adds the given points and shows the interstitial if it meets all conditions to be shown.
     * Otherwise the listener is notified right away.
     *
     * @param points Extra points to add to current
     **/
    public void showInterstitial(final double points, final boolean updateLastTime, final AdClosedListener listener) {
        if (config.getInitialized() && config.getAdsEnabled() && interstitialAd != null) {
            if (shouldShowInterstitial(points)) {
                // Every path that does not show the ad calls the listener at once, so the caller
                // always gets exactly one callback.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Another ad is requested after every close; updateLastTime only
                            // decides whether the show time is saved.
                            interstitialAd.loadAd(buildAdRequest());
                            resetPoints();
                            listener.onAdClosed();
                            super.onAdClosed();
                            // The listener is removed after it runs once, and the next show
                            // attaches a new one.
                            interstitialAd.setAdListener(null);
                        }
                    });
                    resetInterstitial(updateLastTime);
                } else {
                    listener.onAdClosed();
                }

            } else {
                listener.onAdClosed();
            }

        } else {
            listener.onAdClosed();
        }
    }

    public void pauseBanner() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resumeBanner() {
        if (adView != null) {
            // Without both flags the banner stays collapsed instead of resuming.
            if (config.getInitialized() && config.getAdsEnabled()) {
                updateBannerHeight();
                adView.resume();
            } else {
                hideBanner();
            }
        }
    }

    public void destroyBanner() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public interface AdClosedListener {
        void onAdClosed();
    }

    public static class Builder {
        private Activity activity;
        private String bannerAdUnitId;
        private int bannerContainerId;
        private AdSize adSize;
        private String interstitialAdUnitId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setInterstitialAdUnitId(int adUnitId) {
            this.interstitialAdUnitId = activity.getString(adUnitId);
            return this;
        }

        public Builder setBanner(int containerId, int adUnitId) {
            this.bannerContainerId = containerId;
            this.bannerAdUnitId = activity.getString(adUnitId);
            // 80 is the height in dp.
            this.adSize = new AdSize(AdSize.FULL_WIDTH, 80);
            return this;
        }

        public AdManager build() {
            return new AdManager(this);
        }
    }
}
