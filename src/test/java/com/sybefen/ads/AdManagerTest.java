/*
 * Tests how AdManager turns actions into interstitials. Each action adds points, and its listener
 * runs either at once or when the shown ad closes. Each test starts MainActivity, builds a manager
 * with the banner and interstitial units, and reads the stored counters through AdPreferences.
 * Shows are counted from InterstitialAd log lines starting with Shown.
 */
package com.sybefen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvonor.whatsapp.status.AppTest;
import com.telvonor.whatsapp.status.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.whatsapp.statuses.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The interstitial rule, with the app's config (remote defaults) unless a test sets one. */
public class AdManagerTest extends AppTest {

    private Activity activity;
    private AdPreferences prefs;
    /** Per action run: how many interstitials had been shown when it ran. */
    private final List<Long> actions = new ArrayList<>();
    /**
     * Records the show count when the action runs, so a 1 right after a show means the action
     * waited for that ad to close.
     */
    private final AdManager.AdClosedListener action = () -> actions.add(shows());

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = AdPreferences.getInstance(activity);
    }

    private static long shows() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(log -> log.msg.startsWith("Shown")).count();
    }

    private AdManager startManager() {
        AdManager manager = new AdManager.Builder(activity)
                .setBanner(R.id.nativeContainer, R.string.NATIVE_SMALL_UNIT_ID)
                .setInterstitialAdUnitId(R.string.INTERSTITIAL_UNIT_ID).build();
        manager.start();
        return manager;
    }

    private static AdsManager.AdsConfig.AdsConfigBuilder adsOn(Activity activity) {
        return new AdsManager.AdsConfig.AdsConfigBuilder(activity)
                .setAdsEnabled(true).setInterstitialEnabled(true).setBannerEnabled(true);
    }

    /**
     * Passing true updates the stored last show time; the test that passes false shows the
     * difference.
     */
    private void act(AdManager manager, double points, int times) {
        for (int i = 0; i < times; i++) {
            manager.showInterstitial(points, true, action);
        }
    }

    @Test
    public void actionsAddPointsAndTheInterstitialShowsAtTheThreshold() {
        AdManager manager = startManager();
        double primary = FirebaseRemoteConfig.getInstance().getDouble("ads_primary_action_points");
        // Two primary actions total 2.0 points, so each is worth 1 and the threshold lies above 2.
        act(manager, primary, 2);
        assertEquals(Arrays.asList(0L, 0L), actions);
        assertEquals(2.0, prefs.getCurrentPoints(), 0);

        long before = System.currentTimeMillis();
        act(manager, primary, 1);
        // The third brings 3 points: the ad shows, the points reset to 0 and the show time is
        // saved within a second of the call.
        assertEquals("the third action runs when the shown ad closes", Arrays.asList(0L, 0L, 1L), actions);
        assertEquals(0.0, prefs.getCurrentPoints(), 0);
        assertEquals(before, prefs.getLastInterstitialTime(), 1000);
    }

    @Test
    public void withinTheProtectionTimeNothingShowsAndPointsKeepAdding() {
        // A show 30 s ago is still inside the protection time, so even 4 points, past the 3 that
        // show otherwise, bring no ad.
        long lastShow = System.currentTimeMillis() - 30_000;
        prefs.setLastInterstitialTime(lastShow);
        act(startManager(), 1.0, 4);
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L), actions);
        assertEquals(4.0, prefs.getCurrentPoints(), 0);
        assertEquals(lastShow, prefs.getLastInterstitialTime());
    }

    @Test
    public void theStoredThresholdWinsOverTheConfigs() {
        // A stored threshold of 2 shows on the second point, before the config's 3.
        prefs.setPointsToShow(2);
        act(startManager(), 1.0, 2);
        assertEquals(Arrays.asList(0L, 1L), actions);
        assertEquals(0.0, prefs.getCurrentPoints(), 0);
    }

    @Test
    public void randomModeDrawsTheNextThresholdBetweenMinAndMax() {
        // With protection off, 5 points per action reach even the largest threshold, so every
        // action shows. The next threshold is drawn after each show, and 100 draws must hit every
        // value from 2 to 5, both ends included.
        AdsManager.getInstance().setConfig(adsOn(activity).setRandomRange(true, 2, 5).setProtectionEnabled(false, 0).build());
        AdManager manager = startManager();
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            act(manager, 5.0, 1);
            drawn.add(prefs.getPointsToShow(-1));
        }
        assertEquals(100, shows());
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 4, 5)), drawn);
    }

    @Test
    public void withoutUpdatingTheTimeTheNextAdIsStillLoadedAndTheTimeIsNotSaved() {
        prefs.setPointsToShow(1);
        AdManager manager = startManager();
        // Two shows in a row prove the next ad was loaded after the first closed, while the show
        // time stays unsaved at 0.
        manager.showInterstitial(1.0, false, action);
        manager.showInterstitial(1.0, false, action);
        assertEquals(Arrays.asList(1L, 2L), actions);
        assertEquals(0, prefs.getLastInterstitialTime());
    }

    @Test
    public void withAdsOffTheActionRunsAtOnceWithoutCounting() {
        AdManager manager = startManager();
        // With ads turned off after start, the action runs at once before any show, and its points
        // are not added.
        AdsManager.getInstance().setConfig(adsOn(activity).setAdsEnabled(false).build());
        act(manager, 5.0, 1);
        assertEquals(Arrays.asList(0L), actions);
        assertEquals(0.0, prefs.getCurrentPoints(), 0);
    }

    @Test
    public void randomRangeNeedsMinBelowMax() {
        AdsManager.AdsConfig.AdsConfigBuilder builder = new AdsManager.AdsConfig.AdsConfigBuilder(activity);
        // Equal or reversed bounds throw; 4 and 5 are accepted.
        assertThrows(RuntimeException.class, () -> builder.setRandomRange(true, 5, 5));
        assertThrows(RuntimeException.class, () -> builder.setRandomRange(true, 6, 5));
        builder.setRandomRange(true, 4, 5);
    }

    @Test
    public void changingPageAddsTheSecondaryPoints() {
        ViewPager pager = activity.findViewById(R.id.viewpager__activity_main__pager);
        assertEquals(0.0, prefs.getCurrentPoints(), 0);
        // Moving to the second page adds 0.5, the secondary action's points.
        pager.setCurrentItem(1);
        idle();
        assertEquals(0.5, prefs.getCurrentPoints(), 0);
    }
}
