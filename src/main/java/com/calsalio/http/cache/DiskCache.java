package com.calsalio.http.cache;

import com.calsalio.http.cache.converter.GsonDiskConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cached reply data, one file a key (named by the key's MD5) in a folder of its own. An entry's
 * age is the time since its file was written.
 */
public class DiskCache {
    private final File dir;
    private final GsonDiskConverter converter;

    public DiskCache(File dir, GsonDiskConverter converter) {
        this.dir = dir;
        this.converter = converter;
    }

    /**
     * @param cacheTime seconds an entry stays valid; -1 keeps it for ever
     * @return the entry as type, or null when there is none or it has expired (it is then deleted)
     */
    public synchronized <T> T load(String key, Type type, long cacheTime) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        if (cacheTime != -1 && System.currentTimeMillis() - file.lastModified() > cacheTime * 1000) {
            file.delete();
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return converter.read(in, type);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void save(String key, Object data) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = file(key);
        try (OutputStream out = new FileOutputStream(file)) {
            converter.write(out, data);
        } catch (IOException e) {
            file.delete();
        }
    }

    private File file(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
