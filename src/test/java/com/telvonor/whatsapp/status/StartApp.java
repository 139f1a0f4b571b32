/*
 * Copies the files from the folder named by the statuses property, if any, into the statuses
 * folder on external storage. It grants storage permissions before MainActivity starts so the
 * pages can read that folder. Then it gives image loading time to settle and draws the window with
 * native graphics into target/main-activity.png.
 */
package com.telvonor.whatsapp.status;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric (see README): mvn test -Dtest=StartApp [-Dstatuses=folder].
 * Its name keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Without the property, nothing is copied and the app starts with an empty folder.
        File[] given = System.getProperty("statuses") == null ? new File[0]
                : new File(System.getProperty("statuses")).listFiles();
        for (File file : given) {
            // Subfolders are skipped. Only plain files are copied.
            if (file.isFile()) {
                File copy = new File(statuses, file.getName());
                FileUtils.copyFile(file, copy);
                // The copy keeps the source's modified time, so the pages see the files' real ages
                // and order.
                copy.setLastModified(file.lastModified());
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Glide loads the thumbnails on its own threads and hands them to the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality of 100
        // has no effect, and try-with-resources closes the stream.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
