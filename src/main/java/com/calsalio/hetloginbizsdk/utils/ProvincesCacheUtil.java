/*
 * Stores and reads the region list under one fixed ACache key. hasCache and getProvinces each read
 * the cache, so checking first and then reading loads the object twice.
 */
package com.calsalio.hetloginbizsdk.utils;

import android.content.Context;

import com.calsalio.basic.utils.ACache;
import com.calsalio.hetloginbizsdk.bean.ProvincesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区列表的本地缓存（ACache）
 */
public class ProvincesCacheUtil {
    private static final String PROVINCES_KEY = "het_provinces";

    public static boolean hasCache(Context context) {
        return ACache.get(context).getAsObject(PROVINCES_KEY) != null;
    }

    @SuppressWarnings("unchecked")
    public static List<ProvincesBean> getProvinces(Context context) {
        // Whatever object is stored under the key is cast to this list without a check; returns
        // null when nothing is cached.
        return (List<ProvincesBean>) ACache.get(context).getAsObject(PROVINCES_KEY);
    }

    public static void saveProvinces(Context context, List<ProvincesBean> provinces) {
        if (provinces != null) {
            // Copied into an ArrayList, which is Serializable, before storing. A null list is
            // ignored and leaves any earlier cache in place.
            ACache.get(context).put(PROVINCES_KEY, new ArrayList<>(provinces));
        }
    }
}
