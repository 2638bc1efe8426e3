/*
 * Stores each value with Java serialization in its own file, preceded by an expiry deadline. One
 * ACache is handed out per directory, so all callers of a directory share its lock. write and read
 * are synchronized on that instance and agree on the file layout: a long deadline in milliseconds,
 * then the object.
 */
package com.calsalio.basic.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个key一个文件，放在应用缓存目录下的cacheName目录中。
 * 带保存时间(秒)的条目过期后读出为null，并删除文件
 */
public class ACache {
    private static final String DEFAULT_NAME = "ACache";
    /**
     * Keyed by absolute directory path and guarded by synchronized(instances) in get.
     */
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    public static ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        synchronized (instances) {
            ACache cache = instances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                instances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public void put(String key, String value) {
        write(key, value, 0);
    }

    public void put(String key, Serializable value) {
        write(key, value, 0);
    }

    /**
     * @param saveTime 保存时间，单位秒
     */
    public void put(String key, Serializable value, int saveTime) {
        write(key, value, saveTime);
    }

    public String getAsString(String key) {
        Object value = read(key);
        // A stored non-String object gives null, as does a missing, expired or unreadable entry.
        return value instanceof String ? (String) value : null;
    }

    public Object getAsObject(String key) {
        return read(key);
    }

    /**
     * Not synchronized with write and read; returns false when no file exists for the key.
     */
    public boolean remove(String key) {
        return file(key).delete();
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        // The file name is the key's String.hashCode in decimal, possibly negative, so keys cannot
        // be recovered from the directory.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, Serializable value, int saveTime) {
        // Converts seconds to an absolute millisecond time, and 1000L keeps the product in long.
        // saveTime 60 gives now + 60000; 0 or a negative value stores 0, meaning no expiry.
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        // Recreates the directory in case it was removed after construction.
        cacheDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(deadline);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized Object read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        boolean expired = false;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            long deadline = in.readLong();
            if (deadline == 0 || System.currentTimeMillis() < deadline) {
                return in.readObject();
            }
            // Deletion waits until after the try block so the stream is closed first; unreadable
            // files are left in place.
            expired = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (expired) {
            f.delete();
        }
        return null;
    }
}
