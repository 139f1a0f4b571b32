/*
 * Clicks the rate and share menu items of a MainActivity started through
 * StatusListTest.start(true) and checks the intents they start. The share test also looks for a
 * log line that contains AppShare.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.whatsapp.statuses.R;

public class MenuTest extends AppTest {

    @Test
    public void rateShowsADialogWhoseRateButtonOpensTheStorePage() {
        MainActivity activity = StatusListTest.start(true);
        shadowOf(activity).clickMenuItem(R.id.action__main__rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.whatsapp.statuses", intent.getDataString());
    }

    @Test
    public void shareOffersTheShareTextInAChooserAndLogsTheShare() {
        MainActivity activity = StatusListTest.start(true);
        shadowOf(activity).clickMenuItem(R.id.action__main__share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT. Its text is share_text formatted
        // with the app name and the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text, "Statuses",
                "https://play.google.com/store/apps/details?id=org.whatsapp.statuses"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        boolean logged = false;
        // Any log message that contains AppShare counts. ShadowLog collects the Log calls made
        // during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("AppShare");
        }
        assertTrue(logged);
    }
}
