/*
 * Checks what application start sets up: one Timber tree, remote config defaults, the app's
 * messaging topic and an FcmManager listener from StatusApp. It also checks that MainActivity
 * opens with four pages, the first tab selected and one view in the native ad container. A second
 * test switches ads off through a fetch and then finds that container empty.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.fcm.FcmManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.whatsapp.statuses.R;

import timber.log.Timber;

public class StartTest extends AppTest {

    @Test
    public void appStartsAndMainActivityShowsFourPagesOnTheStatusPage() {
        StatusApp app = (StatusApp) RuntimeEnvironment.getApplication();
        // There is exactly one tree because AppTest uproots every tree after each test.
        assertEquals(1, Timber.treeCount());
        assertEquals(3, FirebaseRemoteConfig.getInstance().getLong("ads_show_interstitial_every"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("org.whatsapp.statuses"));
        // Matching on the name prefix also accepts StatusApp's nested and anonymous classes.
        assertTrue(FcmManager.getInstance(app).getListener().getClass().getName().startsWith(StatusApp.class.getName()));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager__activity_main__pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ViewGroup tabs = activity.findViewById(R.id.navigation_tab_strip__main);
        assertTrue(tabs.getChildAt(0).isSelected());
        ViewGroup banner = activity.findViewById(R.id.nativeContainer);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void aSuccessfulFetchReappliesTheAdsConfig() {
        // The value is put before fetchRemoteConfig. idle then runs the fetch's main-thread work,
        // so the ads config is applied again before the activity is created.
        FirebaseRemoteConfig.SERVER.put("ads_enabled", "false");
        ((StatusApp) RuntimeEnvironment.getApplication()).fetchRemoteConfig();
        idle();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup banner = activity.findViewById(R.id.nativeContainer);
        assertEquals(0, banner.getChildCount());
    }
}
