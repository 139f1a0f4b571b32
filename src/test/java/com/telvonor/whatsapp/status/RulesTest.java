/*
 * Runs plain JUnit, without Robolectric, on ModifiedDateComparator and FileUtils, using real files
 * in a TemporaryFolder that is removed after each test.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The file rules under the status pages, on plain files. */
public class RulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modifiedDateComparatorSortsNewestFirst() throws Exception {
        File old = folder.newFile("old");
        File same = folder.newFile("same");
        File recent = folder.newFile("recent");
        // old and same share 1,000,000 ms, so comparing them gives 0. recent, at 5,000,000 ms,
        // sorts first.
        old.setLastModified(1000000);
        same.setLastModified(1000000);
        recent.setLastModified(5000000);
        File[] files = {old, recent, same};
        Arrays.sort(files, new ModifiedDateComparator());
        assertEquals(recent, files[0]);
        assertEquals(0, new ModifiedDateComparator().compare(old, same));
    }

    @Test
    public void copyOverwritesAlreadySavedComparesNamesAndDeleteSparesFolders() throws Exception {
        File source = folder.newFile("a.jpg");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        File keeper = folder.newFolder("keeper");
        File dest = new File(keeper, "a.jpg");
        // dest starts with 5 bytes and ends with exactly the 3 source bytes, which shows the copy
        // overwrites the file.
        Files.write(dest.toPath(), new byte[] {9, 9, 9, 9, 9});
        // isAlreadySaved looks in the given folder for a file with the source's name, so a folder
        // that doesn't exist gives false.
        assertFalse(FileUtils.isAlreadySaved(source, new File(folder.getRoot(), "missing")));
        FileUtils.copyFile(source, dest);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dest.toPath()));
        assertTrue(FileUtils.isAlreadySaved(source, keeper));
        // deleteFile leaves a folder in place but removes a plain file. After dest is removed, its
        // name is no longer found in keeper.
        FileUtils.deleteFile(keeper);
        assertTrue(keeper.exists());
        FileUtils.deleteFile(dest);
        assertFalse(FileUtils.isAlreadySaved(source, keeper));
    }
}
