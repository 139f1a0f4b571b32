/*
 * Does the file work behind saving and removing statuses. A save copies the file by channel
 * transfer into a StatusKeeper folder at the external storage root, creating the folder when it is
 * absent. Saved state is later judged only by whether that folder lists an entry with the same
 * name.
 */
package com.telvonor.whatsapp.status;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

class FileUtils {

    static void deleteFile(File file) {
        // Directories and missing paths are left alone.
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    static void copyFile(File source, File dest) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            // FileOutputStream creates or truncates dest first, so an existing file of that name
            // is overwritten by the full source length.
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            // Each channel is closed in its own try, so a failure closing the source still lets
            // the destination close; close errors are dropped, while open and transfer errors
            // reach the caller.
            try {
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
            } catch (IOException ignored) {
            }

            try {
                if (destChannel != null) {
                    destChannel.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    static void copyToKeeper(File file) throws IOException {
        File dirToCopy = new File(Environment.getExternalStorageDirectory() + File.separator + "StatusKeeper");
        if (!dirToCopy.exists()) {
            dirToCopy.mkdir();
        }
        File destination = new File(Environment.getExternalStorageDirectory() + File.separator + "StatusKeeper" + File.separator + file.getName());
        copyFile(file, destination);
    }

    static boolean isAlreadySaved(final File file, File dir) {
        boolean alreadySaved = false;
        if (dir.exists()) {
            String[] list = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Exact, case-sensitive name match, so a.jpg from any folder counts as present
                    // when dir holds a.jpg.
                    return name.equals(file.getName());
                }
            });
            if (list != null && list.length > 0) {
                alreadySaved = true;
            }
        }
        return alreadySaved;
    }

}
