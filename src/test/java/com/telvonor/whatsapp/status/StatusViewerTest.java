/*
 * Robolectric tests for the full-screen viewer, opened with an intent naming a folder and a start
 * position as extras. Tests write files with StatusListTest.file, drive the viewer's pager,
 * options menu and video mark, and check files, toasts and started intents. checkActivities(true)
 * makes Robolectric fail intents that no activity resolves, which is how the error toasts are
 * reached.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.whatsapp.statuses.R;

import java.io.File;

public class StatusViewerTest extends AppTest {

    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");

    /**
     * setup() runs the whole start-up lifecycle before idle(); the last test calls create() alone
     * instead.
     */
    private StatusViewerActivity open(String folder, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusViewerActivity.class)
                .putExtra("key_files_path", folder).putExtra("key_position", position);
        StatusViewerActivity activity = Robolectric.buildActivity(StatusViewerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsTheFolderNewestFirstAndSavesAndSharesTheCurrentStatus() throws Exception {
        StatusListTest.file(statuses, "old.jpg", 1000000);
        StatusListTest.file(statuses, "new.mp4", 2000000);
        // Newest first, position 1 is old.jpg, so the counter reads 2 / 2 and save copies old.jpg.
        StatusViewerActivity activity = open(statuses.getPath(), 1);
        ViewPager pager = activity.findViewById(R.id.viewpager__activity_main__pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tv_position)).getText().toString());

        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, so the save item can
        // be checked hidden after saving.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "StatusKeeper/old.jpg").exists());
        assertEquals(activity.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.findItem(R.id.action_save).isVisible());

        // The current item is a picture, so the share carries an image type and a URI from the
        // app's provider.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.whatsapp.statuses.provider", uri.getAuthority());

        // Without activity checking, the share only has to name the target package; with it, the
        // same tap must end in the error toast.
        shadowOf(activity).clickMenuItem(R.id.action_share_whatsapp);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_share_whatsapp);
        assertEquals(activity.getString(R.string.error_ocurred), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlayMarkOfAVideoOpensAVideoViewer() throws Exception {
        StatusListTest.file(statuses, "clip.mp4", 1000000);
        StatusViewerActivity activity = open(statuses.getPath(), 0);
        ViewPager pager = activity.findViewById(R.id.viewpager__activity_main__pager);
        // The play mark of the single video starts a view intent with a video type; with no
        // activity to handle it, the no-application toast appears.
        pager.getChildAt(0).findViewById(R.id.iv__item_status_viewer__video_watermark).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pager.getChildAt(0).findViewById(R.id.iv__item_status_viewer__video_watermark).performClick();
        assertEquals(activity.getString(R.string.no_application_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderThatCannotBeListedFinishesTheViewer() {
        // create() alone, since the activity must already be finishing once created with a folder
        // that cannot be listed.
        StatusViewerActivity activity = Robolectric.buildActivity(StatusViewerActivity.class,
                new Intent().putExtra("key_files_path", "/no/such/folder")).create().get();
        assertTrue(activity.isFinishing());
    }
}
