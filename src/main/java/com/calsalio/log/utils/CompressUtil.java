/*
 * Writes a single file, or an entire directory tree, into one zip archive at zipFilePath. A file
 * becomes one entry named by the last segment of its path. A directory is walked recursively by
 * zipDirectory, which names each file entry by its path relative to that directory. zip returns
 * true only when every step, including closing the archive, succeeds; any exception is printed and
 * gives false.
 */
package com.calsalio.log.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressUtil {

    /**
     * 压缩文件或文件夹
     *
     * @param path
     * @param zipFilePath
     * @return 是否压缩成功
     */
    public static boolean zip(String path, String zipFilePath) {
        // The copy buffer size; zipDirectory uses the same 2048 as a literal.
        final int BUFFER = 2048;
        boolean result = false;
        File file = new File(path);

        FileOutputStream fileOutputStream = null;
        ZipOutputStream out = null;
        FileInputStream fi = null;
        BufferedInputStream origin = null;
        try {
            // Opening the target creates or truncates the archive before anything is read.
            fileOutputStream = new FileOutputStream(zipFilePath);
            out = new ZipOutputStream(new BufferedOutputStream(
                    fileOutputStream));
            if (!file.isDirectory()) {
                // 存放要压缩的源文件的缓冲区
                byte data[] = new byte[BUFFER];
                // 输入流
                fi = new FileInputStream(path);
                // 缓冲
                origin = new BufferedInputStream(fi, BUFFER);
                // The entry name drops every directory, so "logs/app.log" is stored as "app.log".
                out.putNextEntry(new ZipEntry(getFileName(path)));

                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            } else {
                // The length of the absolute directory path is what zipDirectory strips from each
                // file path to form entry names.
                zipDirectory(out, file, file.getAbsolutePath().length());
            }
            // Closing writes the archive's central directory, so result is set only after this
            // succeeds.
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams already closed on the success path are closed again here; closeQuietly
            // reports any IOException without throwing.
            closeQuietly(origin);
            closeQuietly(fi);
            closeQuietly(out);
            closeQuietly(fileOutputStream);
        }

        return result;
    }

    /**
     * Skips null so the finally block can pass streams that were never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 压缩文件夹
    private static void zipDirectory(ZipOutputStream out, File directory, int prefixLength) throws IOException {
        // Only regular files get entries, so an empty subdirectory adds nothing to the archive.
        File[] files = directory.listFiles();
        for (File file : files) {
            if (!file.isDirectory()) {
                byte[] data = new byte[2048];
                String filePath = file.getPath();
                // The +1 also removes the separator: for directory "/data/logs" (length 10),
                // "/data/logs/a/b.txt" becomes "a/b.txt".
                String zipEntryName = filePath.substring(prefixLength + 1);
                FileInputStream fileInputStream = new FileInputStream(filePath);
                BufferedInputStream originBufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                try {
                    out.putNextEntry(new ZipEntry(zipEntryName));
                    int len = 0;
                    while ((len = originBufferedInputStream.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, len);
                    }
                } finally {
                    // Closes the input file even when writing the entry throws; the exception
                    // still propagates to zip.
                    originBufferedInputStream.close();
                }
            } else {
                // Passing the same prefix length keeps subfolder names in entry paths.
                zipDirectory(out, file, prefixLength);
            }
        }
    }

    /**
     * Splits on "/" only; "a/b/c.log" gives "c.log", "logs/" gives "logs" because trailing empty
     * parts are dropped, and "/" gives an empty array and so "".
     */
    public static String getFileName(String origin) {

        String[] names=origin.split("/");
        if (names.length == 0) return "";

        return names[names.length-1];

    }
}
