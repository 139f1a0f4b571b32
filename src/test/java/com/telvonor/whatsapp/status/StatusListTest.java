/*
 * Robolectric tests for the main activity's two pages of thumbnails, one listing the statuses
 * folder and one StatusKeeper. Tests write files with chosen modification times through file(),
 * start the activity with or without the storage permissions, and reach a page's grid through
 * grid(). Rows are read through item() and icon(), and files, toasts and started intents are
 * checked.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.whatsapp.statuses.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

public class StatusListTest extends AppTest {

    /**
     * Read, then write permission; tests grant and answer both together.
     */
    static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Resolved per test instance: the folder the first page lists and the folder saves copy into.
     */
    final File STATUSES = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    final File KEEPER = new File(Environment.getExternalStorageDirectory(), "StatusKeeper");

    /**
     * Writes the name as content so a copy can be checked by reading it back; the modification
     * time sets the newest-first order.
     */
    static File file(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Granting must precede setupActivity, since the activity checks for the permissions while
     * starting.
     */
    static MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /**
     * The tag is the form the v13 pager adapter gives its platform fragments; the 500 ms idle lets
     * the page change finish and the grid be laid out.
     */
    private static RecyclerView grid(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager__activity_main__pager);
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page)
                .getView().findViewById(R.id.recyclerview__fragment_status_status);
    }

    /**
     * Works only for laid-out rows; others give a null holder.
     */
    private static View item(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The drawable resource id, read from the Robolectric shadow.
     */
    private static int icon(RecyclerView grid, int position) {
        return shadowOf(((ImageView) item(grid, position, R.id.iv__item__action)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheStatusesNewestFirstWithVideoMarksTicksAndSaveButtons() throws Exception {
        // The times sort to new.mp4, kept.jpg, old.jpg: the video shows its mark, kept.jpg has a
        // same-named copy in StatusKeeper and shows the tick, and old.jpg keeps the save button.
        file(STATUSES, "old.jpg", 1000000);
        file(STATUSES, "new.mp4", 3000000);
        file(STATUSES, "kept.jpg", 2000000);
        file(KEEPER, "kept.jpg", 2000000);
        RecyclerView grid = grid(start(true), 0);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(grid, 0, R.id.iv_video_watermark).getVisibility());
        assertEquals(View.INVISIBLE, item(grid, 2, R.id.iv_video_watermark).getVisibility());
        assertEquals(R.drawable.ic_save, icon(grid, 0));
        assertEquals(R.drawable.ic_tick, icon(grid, 1));
        assertEquals(R.drawable.ic_save, icon(grid, 2));
    }

    @Test
    public void theStoragePermissionIsAskedFirstAndADenialListsNothing() throws Exception {
        file(STATUSES, "a.jpg", 1000000);
        MainActivity activity = start(false);
        // Without a grant, the activity's request carries code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the platform answers a second request, while the first is open, with empty arrays
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        // Such an empty answer must raise no toast.
        assertNull(ShadowToast.getLatestToast());
        // After the rationale flags are set, denying both must bring the permission-required toast
        // and leave the page without an adapter.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.read_external_permission_required), ShadowToast.getTextOfLatestToast());
        assertNull(grid(activity, 0).getAdapter());

        // The shadow grant comes first so the permissions are held when the granted answer
        // arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, grid(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void aMissingFolderLeavesTheGridAndChangingPageListsItAgain() throws Exception {
        MainActivity activity = start(true);
        assertNull(grid(activity, 0).getAdapter());
        file(STATUSES, "a.jpg", 1000000);
        // Only a page change lies between creating the file and the check, so it must list the
        // folder again.
        grid(activity, 1);
        assertEquals(1, grid(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void saveCopiesTheStatusIntoStatusKeeperAndShowsTheTick() throws Exception {
        file(STATUSES, "a.jpg", 1000000);
        file(STATUSES, "b.jpg", 2000000);
        MainActivity activity = start(true);
        RecyclerView grid = grid(activity, 0);
        // Row 0 is the newer b.jpg; saving must copy its content and show the tick.
        item(grid, 0, R.id.iv__item__action).performClick();
        assertEquals("b.jpg", new String(java.nio.file.Files.readAllBytes(new File(KEEPER, "b.jpg").toPath())));
        assertEquals(R.drawable.ic_tick, icon(grid, 0));
        // A time no fresh copy would get shows whether a second tap copied again.
        new File(KEEPER, "b.jpg").setLastModified(5000000);
        item(grid, 0, R.id.iv__item__action).performClick();
        assertEquals("a tap on the tick copies nothing", 5000000, new File(KEEPER, "b.jpg").lastModified());

        // delete() removes a directory only once it is empty; a plain file named StatusKeeper then
        // blocks the copy of a.jpg.
        FileUtils.deleteFile(new File(KEEPER, "b.jpg"));
        KEEPER.delete();
        file(Environment.getExternalStorageDirectory(), "StatusKeeper", 0);
        item(grid, 1, R.id.iv__item__action).performClick();
        assertEquals(activity.getString(R.string.error_copying_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSavedPageListsStatusKeeperAndRemoveDeletesTheFileAndItsRow() throws Exception {
        File older = file(KEEPER, "a.jpg", 1000000);
        File newer = file(KEEPER, "b.jpg", 2000000);
        // Row 0 is the newer b.jpg; removing it must delete only that file and its row.
        RecyclerView grid = grid(start(true), 1);
        assertEquals(R.drawable.ic_remove, icon(grid, 0));
        item(grid, 0, R.id.iv__item__action).performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappingAThumbnailBouncesTheCardThenOpensTheViewerAtItsPosition() throws Exception {
        file(STATUSES, "a.jpg", 1000000);
        file(STATUSES, "b.jpg", 2000000);
        MainActivity activity = start(true);
        RecyclerView grid = grid(activity, 0);
        // Row 1 is the older a.jpg; the card animates at once, and the viewer starts only after a
        // second of looper time.
        item(grid, 1, R.id.iv__item__status).performClick();
        assertNotNull(grid.findViewHolderForAdapterPosition(1).itemView.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("key_position", -1));
        assertEquals(STATUSES.getPath(), intent.getStringExtra("key_files_path"));
    }
}
