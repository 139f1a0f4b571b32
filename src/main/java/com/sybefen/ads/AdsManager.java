package com.sybefen.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton. getInstance throws until initialize has run once.
 */
public class AdsManager
{

    private static AdsManager instance = null;
    private AdPreferences fcmManager;
    private boolean initialized;
    private AdsConfig config = null;


    private AdsManager(Context context)
    {
        fcmManager = AdPreferences.getInstance(context);
        // Set only here, so getInitialized is true whenever an instance exists.
        initialized = true;
    }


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
     * calls never replace it. No age range is set, which leaves minAge and maxAge at 0 and
     * targetChildren false.
     */
    public static void initialize(Context context, String aId)
    {
        MobileAds.initialize(context, aId);
        if (instance == null)
        {
            AdsConfig config = new AdsConfig.AdsConfigBuilder(context)
                    .setDebugLogging(true)
                    .setInterstitialEnabled(true)
                    .setBannerEnabled(true)
                    .setMaxRetries(3)
                    .setCacheSeconds(30)
                    .build();
            // Holds the application context so the singleton does not keep an Activity alive.
            instance = new AdsManager(context.getApplicationContext());
            instance.setConfig(config);
        }
    }

    /**
     * Every config getter dereferences config, so setConfig(null) makes them throw.
     */
    boolean getCacheEnabled()
    {
        return config.cacheEnabled;
    }

    List<String> getTestDeviceIds()
    {
        return config.testDeviceIds;
    }


    public void setConfig(AdsConfig config)
    {
        this.config = config;
    }


    int getMinAge()
    {
        return config.minAge2;
    }


    int getCacheSeconds()
    {
        return config.cacheSeconds2;
    }


    boolean getTargetChildren()
    {
        return config.targetChildren2;
    }


    boolean getBannerEnabled()
    {
        return config.bannerEnabled;
    }


    boolean getInterstitialEnabled()
    {
        return config.interstitialEnabled2;
    }


    int getMaxAge()
    {
        return config.maxAge2;
    }


    boolean getDebugLogging()
    {
        return config.debugLogging2;
    }


    boolean getInitialized()
    {
        return initialized;
    }


    /**
     * With targetChildren set, the count comes from fcmManager keyed by minAge instead of
     * maxRetries. With the config from initialize this returns 3.
     */
    int getRetryCount()
    {
        return getTargetChildren() ? fcmManager.getPointsToShow(this.getMinAge()) : config.maxRetries2;
    }


    /**
     * testDeviceIds is the builder's own list, not a copy, so addTestDeviceIds after build also
     * changes a built config.
     */
    public static class AdsConfig
    {
        private final boolean debugLogging2;
        private Context context2;
        private final boolean bannerEnabled;
        private final boolean interstitialEnabled2;
        private final boolean cacheEnabled;
        private final int     cacheSeconds2;
        private final int     maxRetries2;
        private final int     minAge2;
        private final int     maxAge2;
        private final boolean targetChildren2;
        private       ArrayList<String> testDeviceIds;


        AdsConfig(AdsConfigBuilder builder)
        {
            this.debugLogging2 = builder.debugLogging;
            this.context2 = builder.context;
            this.bannerEnabled = builder.bannerEnabled;
            this.interstitialEnabled2 = builder.interstitialEnabled;
            this.cacheEnabled = builder.cacheEnabled;
            this.cacheSeconds2 = builder.cacheSeconds;
            this.maxRetries2 = builder.maxRetries;
            this.minAge2 = builder.minAge;
            this.maxAge2 = builder.maxAge;
            this.targetChildren2 = builder.targetChildren;
            this.testDeviceIds = builder.testDeviceIds;
        }


        public static class AdsConfigBuilder
        {
            private boolean              debugLogging;
            private Context              context;
            private boolean              bannerEnabled;
            private boolean              interstitialEnabled;
            private boolean              cacheEnabled;
            private int                  cacheSeconds;
            private int                  maxRetries;
            private int                  maxAge;
            private int                  minAge;
            private boolean              targetChildren;
            private ArrayList<String>    testDeviceIds;


            /**
             * Fields not set here start at Java defaults: cache off, ages 0, targetChildren false.
             */
            public AdsConfigBuilder(Context context)
            {
                this.context = context.getApplicationContext();
                this.debugLogging = false;
                this.interstitialEnabled = false;
                this.bannerEnabled = false;
                this.maxRetries = 3;
                this.testDeviceIds = new ArrayList<>(0);
            }


            /**
             * Also turns caching on. setCacheEnabled(false, n) instead stores n with caching off.
             */
            public AdsConfigBuilder setCacheSeconds(int seconds)
            {
                this.cacheEnabled = true;
                this.cacheSeconds = seconds;
                return this;
            }


            public AdsConfigBuilder setDebugLogging(boolean enabled)
            {
                this.debugLogging = enabled;
                return this;
            }


            public AdsConfigBuilder setCacheEnabled(boolean enabled, int seconds)
            {
                this.cacheEnabled = enabled;
                this.cacheSeconds = seconds;
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setAgeRange(boolean targetChildren, int minAge, int maxAge)
            {
                // Checks the raw values before Math.abs. Equal values throw, but (-10, 5) passes
                // and is stored as min 10, max 5.
                if (minAge >= maxAge)
                {
                    throw new RuntimeException("The min value must be less than the max value");
                }
                this.targetChildren = targetChildren;
                this.minAge = Math.abs(minAge);
                this.maxAge = Math.abs(maxAge);
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder addTestDeviceIds(String[] deviceIds)
            {
                // Duplicates are kept. A null array throws.
                this.testDeviceIds.addAll(Arrays.asList(deviceIds));
                return this;
            }


            public AdsManager.AdsConfig build()
            {
                return new AdsManager.AdsConfig(this);
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setMaxRetries(int retries)
            {
                this.maxRetries = retries;
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setInterstitialEnabled(boolean enabled)
            {
                this.interstitialEnabled = enabled;
                return this;
            }


            public AdsManager.AdsConfig.AdsConfigBuilder setBannerEnabled(boolean enabled)
            {
                this.bannerEnabled = enabled;
                return this;
            }
        }
    }
}
