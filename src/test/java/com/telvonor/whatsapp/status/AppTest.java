/*
 * Subclasses get the Robolectric runner and an @After step that clears every static holder the app
 * fills, so one test's state cannot reach the next. Two helpers let main-looper work run: idle
 * drains the queue once, and waitFor drains it repeatedly until a condition holds or time runs
 * out. Tests that need no app, such as RulesTest, don't extend this class.
 */
package com.telvonor.whatsapp.status;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Base of the tests: the app starts from the manifest for each test; the singletons that it makes
 * are dropped after each, so that the next test's start makes them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Each class named here must have a static field called instance, or dropSingletons fails with
     * NoSuchFieldException. A singleton left off this list keeps its instance into the next test.
     */
    private static final String[] SINGLETONS = {
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
            "com.google.firebase.messaging.FirebaseMessaging",
            "com.sybefen.ads.AdsManager", "com.sybefen.ads.AdPreferences",
            "com.sybefen.fcm.FcmManager", "com.sybefen.fcm.storage.FcmPreferences",
            "com.sybefen.generics.c.MoreAppsCache", "com.sybefen.generics.moreapps.MoreAppsManager",
            "com.sybefen.safeguard.SafeguardManager"};

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // A null instance makes the next getInstance build a new object for the new
            // application.
            field.set(null, null);
        }
        // SERVER holds the values tests put for remote config fetches. Clearing it keeps one
        // test's flags out of the next.
        FirebaseRemoteConfig.SERVER.clear();
        // FileProvider keeps its roots, which name each test's own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Removing every tree lets StartTest count only the tree planted by the current start.
        Timber.uprootAll();
    }

    /** Runs what the main thread has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's queue until the condition holds, for 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms. The condition is checked before any idle, so a condition that
        // already holds returns at once, and any exception it throws goes to the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            // The short sleep gives background threads time to post work before the next idle.
            Thread.sleep(10);
        }
    }
}
