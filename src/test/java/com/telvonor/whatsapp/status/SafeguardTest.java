/*
 * With the safeguard turned on in remote config, MainActivity finishes during create and starts
 * SafeguardRedirectionActivity. That screen's button first opens the store page of the configured
 * package, because nothing can launch it yet. Once the package has a launcher activity, the button
 * starts that activity and finishes the screen.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.safeguard.SafeguardRedirectionActivity;
import com.sybefen.safeguard.SafeguardResources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SafeguardTest extends AppTest {

    @Test
    public void anActiveSafeguardRedirectsToTheTargetAppOrItsStorePage() {
        // The values are put before fetch so the activity created next already sees the safeguard
        // enabled.
        FirebaseRemoteConfig.SERVER.put("safeguard_enabled", "true");
        FirebaseRemoteConfig.SERVER.put("safeguard_package_name", "com.target.app");
        FirebaseRemoteConfig.getInstance().fetch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Intent redirect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SafeguardRedirectionActivity.class.getName(), redirect.getComponent().getClassName());

        // The redirect intent is passed as it was to the redirection screen, so its extras reach
        // it.
        SafeguardRedirectionActivity screen = Robolectric.buildActivity(SafeguardRedirectionActivity.class, redirect).setup().get();
        screen.findViewById(SafeguardResources.Id.ibRedirectButton).performClick();
        assertEquals("market://details?id=com.target.app", shadowOf(screen).getNextStartedActivity().getDataString());

        ComponentName launcher = new ComponentName("com.target.app", "com.target.app.Main");
        PackageManager pm = screen.getPackageManager();
        // An activity registered with a MAIN and LAUNCHER filter makes the package launchable, so
        // the second click opens it instead of the store.
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        screen.findViewById(SafeguardResources.Id.ibRedirectButton).performClick();
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
    }
}
