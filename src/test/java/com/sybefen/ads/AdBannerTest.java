/*
 * Robolectric tests of the banner that MainActivity places in its native container. They check its
 * pixel height, its loaded flag, and how it reacts to a missing network, to config switches and to
 * activity lifecycle calls. Each test reads the container's single child.
 */
package com.sybefen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;
import com.telvonor.whatsapp.status.AppTest;
import com.telvonor.whatsapp.status.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.whatsapp.statuses.R;

/** The banner in MainActivity's nativeContainer. */
@Config(qualifiers = "xhdpi")
public class AdBannerTest extends AppTest {

    private static ViewGroup container(Activity activity) {
        return activity.findViewById(R.id.nativeContainer);
    }

    private static NativeExpressAdView banner(Activity activity) {
        // Fails unless the container holds exactly one view, the banner.
        assertEquals(1, container(activity).getChildCount());
        return (NativeExpressAdView) container(activity).getChildAt(0);
    }

    private static int height(Activity activity) {
        return banner(activity).getLayoutParams().height;
    }

    /**
     * 80 dp at the xhdpi density of 2 gives 160 px; other densities are rounded to the nearest
     * pixel.
     */
    private static int bannerPx(Activity activity) {
        return Math.round(80 * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the shared AdsManager config; interstitials stay on and only the two switches vary.
     */
    private static void setConfig(boolean adsOn, boolean bannerOn) {
        AdsManager.getInstance().setConfig(new AdsManager.AdsConfig.AdsConfigBuilder(RuntimeEnvironment.getApplication())
                .setAdsEnabled(adsOn).setInterstitialEnabled(true).setBannerEnabled(bannerOn).build());
    }

    @Test
    public void theBannerIsPlacedAndLoadedWithItsHeight() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(banner(activity).loaded);
        assertEquals(bannerPx(activity), height(activity));
    }

    @Test
    public void aFailedLoadCollapsesTheBannerAndResumeRestoresIt() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the load on create fails and the banner collapses to height 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertFalse(banner(controller.get()).loaded);
        assertEquals(0, height(controller.get()));
        // Resuming restores the 80 dp height while the network is still off.
        controller.start().resume();
        assertEquals(bannerPx(controller.get()), height(controller.get()));
    }

    @Test
    public void withTheBannerSwitchOffNoBannerIsPlaced() {
        // Set before the activity is built, so placement already sees the banner switch off.
        setConfig(true, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, container(activity).getChildCount());
    }

    @Test
    public void adsTurnedOffCollapseTheBannerOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Set after setup; the pause and resume that follow apply it.
        setConfig(false, true);
        controller.pause().resume();
        assertEquals(0, height(controller.get()));
    }

    @Test
    public void pauseAndDestroyReachTheBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NativeExpressAdView banner = banner(controller.get());
        controller.pause();
        // The banner's flags follow the activity: paused on pause, cleared on resume, and
        // destroyed only with the activity's destroy.
        assertTrue(banner.paused);
        assertFalse(banner.destroyed);
        controller.resume();
        assertFalse(banner.paused);
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }
}
