package com.telvonor.whatsapp.status;

import java.io.File;
import java.util.Comparator;

/** Compares two files based on their last modified time */
public class ModifiedDateComparator implements Comparator {

  /**
   * Compares two files based on their last modified date/time, newest first
   *
   * @param file1 file 1 to compare
   * @param file2 file 2 to compare
   * @return 1 if file1 is older | 0 if equal | -1 if file1 is newer
   */
  public int compareByModified(File file1, File file2) {
    // Sorts newest first. With file1 at 1000 ms and file2 at 2000 ms, the difference is -1000, so
    // the result is 1 and file1 sorts after file2.
    return file1.lastModified() - file2.lastModified() < 0
        ? 1
        : file1.lastModified() - file2.lastModified() == 0 ? 0 : -1;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByModified((File) o1, (File) o2);
  }
}
