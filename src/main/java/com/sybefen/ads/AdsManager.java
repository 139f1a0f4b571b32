/*
 * Holds one process-wide ad configuration and answers read-only questions about it. initialize
 * must run first: it starts the MobileAds SDK and, on the first call only, builds a default
 * AdsConfig through the nested builder, then creates the singleton with the application context
 * and attaches the config. Until then getInstance throws. The package-private getters read through
 * to whichever AdsConfig is current, so setConfig changes every later answer at once.
 * getInterstitialEvery also reads AdPreferences when random mode is on.
 */
package com.sybefen.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsManager
{

    /**
     * Stays null until initialize runs, and getInstance checks for that.
     */
    private static AdsManager instance = null;
    /**
     * Comes from AdPreferences.getInstance with the application context, and is read only by
     * getInterstitialEvery in random mode.
     */
    private AdPreferences preferences;
    /**
     * Set to true in the constructor, so getInitialized returns true for any instance that exists.
     */
    private boolean initialized;
    /**
     * Null from construction until initialize calls setConfig, and every config getter below
     * dereferences it.
     */
    private AdsConfig config = null;


    /**
     * Private, so the only way to get an instance is through initialize.
     */
    private AdsManager(Context context)
    {
        preferences = AdPreferences.getInstance(context);
        initialized = true;
    }


    /**
     * Precondition: initialize has already run. Otherwise this throws a RuntimeException instead
     * of creating an instance.
     */
    public static AdsManager getInstance()
    {
        if (instance == null)
        {
            throw new RuntimeException("You must initialize SamplecoAdsManager before use it");
        }
        return instance;
    }


    /**
     * The MobileAds call runs on every call. The config is built only on the first call, so later
     * calls never replace it. No random range is set, which leaves randomMin and randomMax at 0 and
     * randomMode false.
     */
    public static void initialize(Context context, String aId)
    {
        MobileAds.initialize(context, aId);
        if (instance == null)
        {
            // Traced through the builder: ads, banner and interstitial on, one interstitial every
            // 3 points, protection on for 30 seconds, and an empty test device list.
            AdsConfig config = new AdsConfig.AdsConfigBuilder(context)
                    .setAdsEnabled(true)
                    .setBannerEnabled(true)
                    .setInterstitialEnabled(true)
                    .setInterstitialEvery(3)
                    .setProtectionSeconds(30)
                    .build();
            // The manager keeps the application context, and the builder converts the context it
            // receives in the same way.
            instance = new AdsManager(context.getApplicationContext());
            // Runs separately because the constructor takes no config, so the getters only work
            // after this line.
            instance.setConfig(config);
        }
    }

    boolean getProtectionEnabled()
    {
        return config.protectionEnabled;
    }

    /**
     * Returns the builder's own list rather than a copy, so a caller's edits show up in the
     * config.
     */
    List<String> getTestDeviceIds()
    {
        return config.testDeviceIds;
    }


    /**
     * Replaces the whole config, and the next getter call reads the new values.
     */
    public void setConfig(AdsConfig config)
    {
        this.config = config;
    }


    int getRandomMin()
    {
        return config.randomMin;
    }


    int getProtectionSeconds()
    {
        return config.protectionSeconds;
    }


    boolean getRandomMode()
    {
        return config.randomMode;
    }


    boolean getInterstitialEnabled()
    {
        return config.interstitialEnabled;
    }


    boolean getBannerEnabled()
    {
        return config.bannerEnabled;
    }


    int getRandomMax()
    {
        return config.randomMax;
    }


    boolean getAdsEnabled()
    {
        return config.adsEnabled;
    }


    boolean getInitialized()
    {
        return initialized;
    }


    /**
     * With randomMode set, the count comes from preferences keyed by randomMin instead of
     * interstitialEvery. With the config from initialize this returns 3.
     */
    int getInterstitialEvery()
    {
        return getRandomMode() ? preferences.getPointsToShow(this.getRandomMin()) : config.interstitialEvery;
    }


    /**
     * Every field except context and testDeviceIds is final. The list reference is shared with the
     * builder that made it.
     */
    public static class AdsConfig
    {
        private final boolean adsEnabled;
        private Context context;
        private final boolean interstitialEnabled;
        private final boolean bannerEnabled;
        private final boolean protectionEnabled;
        private final int     protectionSeconds;
        private final int     interstitialEvery;
        private final int     randomMin;
        private final int     randomMax;
        private final boolean randomMode;
        private       ArrayList<String> testDeviceIds;


        /**
         * Copies each builder field as it stands when build is called.
         */
        AdsConfig(AdsConfigBuilder builder)
        {
            this.adsEnabled = builder.adsEnabled;
            this.context = builder.context;
            this.interstitialEnabled = builder.interstitialEnabled;
            this.bannerEnabled = builder.bannerEnabled;
            this.protectionEnabled = builder.protectionEnabled;
            this.protectionSeconds = builder.protectionSeconds;
            this.interstitialEvery = builder.interstitialEvery;
            this.randomMin = builder.randomMin;
            this.randomMax = builder.randomMax;
            this.randomMode = builder.randomMode;
            this.testDeviceIds = builder.testDeviceIds;
        }


        /**
         * Each setter returns the builder so calls can be chained, and build may be called more
         * than once on it.
         */
        public static class AdsConfigBuilder
        {
            private boolean              adsEnabled;
            private Context              context;
            private boolean              interstitialEnabled;
            private boolean              bannerEnabled;
            private boolean              protectionEnabled;
            private int                  protectionSeconds;
            private int                  interstitialEvery;
            private int                  randomMax;
            private int                  randomMin;
            private boolean              randomMode;
            private ArrayList<String>    testDeviceIds;


            /**
             * Fields not set here start at Java defaults: time protection off, range 0, randomMode
             * false.
             */
            public AdsConfigBuilder(Context context)
            {
                // Stores the application context, not the one passed in.
                this.context = context.getApplicationContext();
                this.adsEnabled = false;
                this.bannerEnabled = false;
                this.interstitialEnabled = false;
                // Defaults to 3 even if setInterstitialEvery is never called.
                this.interstitialEvery = 3;
                // Starts empty. addTestDeviceIds appends to this same list, which built configs
                // share.
                this.testDeviceIds = new ArrayList<>(0);
            }


            /**
             * Also turns time protection on. setProtectionEnabled(false, n) instead stores n with it
             * off.
             */
            public AdsConfigBuilder setProtectionSeconds(int seconds)
            {
                this.protectionEnabled = true;
                this.protectionSeconds = seconds;
                return this;
            }


            public AdsConfigBuilder setAdsEnabled(boolean enabled)
            {
                this.adsEnabled = enabled;
                return this;
            }


            /**
             * Whichever of this and setProtectionSeconds is called last decides both values.
             */
            public AdsConfigBuilder setProtectionEnabled(boolean enabled, int seconds)
            {
                this.protectionEnabled = enabled;
                this.protectionSeconds = seconds;
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setRandomRange(boolean randomMode, int randomMin, int randomMax)
            {
                // Compares the arguments as given, so both (true, 4, 4) and (true, 6, 2) throw.
                // randomMode is stored along with the range even when it is false.
                if (randomMin >= randomMax)
                {
                    throw new RuntimeException("The min value must be less than the max value");
                }
                this.randomMode = randomMode;
                this.randomMin = Math.abs(randomMin);
                this.randomMax = Math.abs(randomMax);
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder addTestDeviceIds(String[] deviceIds)
            {
                // Copies every element of the array into the list and keeps duplicates. A null
                // array throws a NullPointerException.
                this.testDeviceIds.addAll(Arrays.asList(deviceIds));
                return this;
            }


            public AdsManager.AdsConfig build()
            {
                // Each call makes a new config from the builder's current state.
                return new AdsManager.AdsConfig(this);
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setInterstitialEvery(int points)
            {
                // No range check. getInterstitialEvery returns this value directly whenever
                // randomMode is false.
                this.interstitialEvery = points;
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setBannerEnabled(boolean enabled)
            {
                this.bannerEnabled = enabled;
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setInterstitialEnabled(boolean enabled)
            {
                this.interstitialEnabled = enabled;
                return this;
            }
        }
    }
}
