/*
 * Runs the app's startup order: it gets the remote config instance, sets defaults from XML,
 * activates values fetched in an earlier run, then initialises safeguard, generics, FCM and ads in
 * that order. The ads config is built from remote config keys once at startup and built again
 * whenever a fetch succeeds. remoteConfig is static and shared with subclasses. It must be
 * assigned in onCreate before any init step reads it. Subclasses change the protected init steps,
 * while initSafeguard and initGenerics stay private or package-private.
 */
package com.telvonor.whatsapp.status;

import android.app.Application;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdsManager;
import com.sybefen.fcm.FcmManager;
import com.sybefen.generics.moreapps.MoreAppsManager;
import com.sybefen.safeguard.SafeguardManager;

import timber.log.Timber;

import org.whatsapp.statuses.R;

public class SybefenApplication extends Application {

    protected static FirebaseRemoteConfig remoteConfig;


    private void initSafeguard() {
        Timber.d("Default initialization : Safeguard");

        SafeguardManager.getInstance().init(this);
    }


    protected void initRemoteConfigDefaults() {
        Timber.d("->InitializeRemoteConfigDefaults");
        // Defaults are set before any value is read, so on a first run with nothing fetched, every
        // getter in initAdsConfig returns the XML value.
        remoteConfig.setDefaults(R.xml.remote_defaults);
        Timber.d("<-InitializeRemoteConfigDefaults");
    }

    void initGenerics() {
        Timber.d("Default initialization : Generics");

        MoreAppsManager.getInstance(this).preloadIcons();
    }

    protected void initAds() {
        Timber.d("Default initialization : Ads");

        AdsManager.initialize(this, getString(R.string.APP_UNIT_ID));

        initAdsConfig();
        fetchRemoteConfig();
    }

    protected void initFcm() {
        Timber.d("Default initialization : FCM");

        FcmManager.getInstance(this).initialize();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.d("Before RemoteConfig.getInstance()");
        remoteConfig = FirebaseRemoteConfig.getInstance();

        initRemoteConfigDefaults();

        Timber.d("->FirebaseRemoteConfig.activateFetched()");

        // Values fetched in a previous run take effect here, before initAds reads them; results of
        // this session's fetch wait for the completion handler in fetchRemoteConfig.
        remoteConfig.activateFetched();

        initSafeguard();
        initGenerics();
        initFcm();
        // Ads are set up last, after the config has been activated.
        initAds();

        remoteConfig.fetch();
    }

    protected void fetchRemoteConfig() {
        // On success the fetched values are activated and the ads config is rebuilt, so they apply
        // within this session. On failure the config built at startup stays in place.
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    initAdsConfig();
                }
            }
        });
    }

    protected void initAdsConfig() {
        // Long values are cast to int, so a key of 3 becomes int 3. Test device ids come from the
        // test_devices string array, not from remote config.
        AdsManager.AdsConfig config = new AdsManager.AdsConfig.AdsConfigBuilder(this)
                .setAdsEnabled(remoteConfig.getBoolean("ads_enabled"))
                .setBannerEnabled(remoteConfig.getBoolean("ads_natives_enabled"))
                .setInterstitialEnabled(remoteConfig.getBoolean("ads_interstitials_enabled"))
                .setInterstitialEvery((int) remoteConfig.getLong("ads_show_interstitial_every"))
                .setRandomRange(remoteConfig.getBoolean("ads_interstitial_random_mode"),
                        (int) remoteConfig.getLong("ads_interstitial_random_min"),
                        (int) remoteConfig.getLong("ads_interstitial_random_max"))
                .setProtectionEnabled(remoteConfig.getBoolean("ads_time_protection_enabled"),
                        (int) remoteConfig.getLong("ads_time_protection_seconds"))
                .addTestDeviceIds(getResources().getStringArray(R.array.test_devices))
                .build();

        // Each call replaces the whole config held by AdsManager: once at startup and again after
        // every successful fetch.
        AdsManager.getInstance().setConfig(config);
    }
}
