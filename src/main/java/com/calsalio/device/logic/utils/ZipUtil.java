package com.calsalio.device.logic.utils;

import com.calsalio.log.Logc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {


    /**
     * Extracts every entry of zipFile under targetDir. Failures are only printed, never thrown, so
     * a caller cannot tell a partial or failed extraction from a full one. An error in one entry
     * skips just that entry.
     */
    public static void Unzip(String zipFile, String targetDir) {
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry entry;

            // getNextEntry closes the previous entry and moves the stream to the next one.
            while ((entry = zis.getNextEntry()) != null) {
                try {

                    Logc.i("Unzip: ", "=" + entry);

                    int count;
                    byte data[] = new byte[4096];

                    String entryName = entry.getName();

                    File file = new File(targetDir + File.separator + entryName);

                    // skip entries that would be written outside the target directory
                    String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
                    // The trailing separator keeps a sibling such as "out2" from passing the check
                    // for target "out".
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }

                    // Creates the folders that a nested entry such as "a/b/c.txt" needs.
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    // An existing file at this path is overwritten. The read loop below returns -1
                    // at the end of the current entry, not at the end of the archive.
                    try (FileOutputStream fos = new FileOutputStream(file);
                         BufferedOutputStream dest = new BufferedOutputStream(fos, 4096)) {
                        //write the current file to disk
                        while ((count = zis.read(data, 0, 4096)) != -1) {
                            dest.write(data, 0, count);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }//while

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
