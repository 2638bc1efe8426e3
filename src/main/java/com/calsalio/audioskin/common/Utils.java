/*
 * Static helpers with no state of their own: switch-based maps between part codes, part IDs, skin
 * indexes and AudioPart values; a Serializable cache in the "audioSkin" ACache store, whose keys
 * buildCacheKey prefixes with the host; decimal formatting; quiet RxJava unsubscription; and
 * reflection that turns getter-backed fields into a sorted string map. Each cache helper gets the
 * same store by name, so a key written by saveObject can be read by loadObject or dropped by
 * removeCache.
 */
package com.calsalio.audioskin.common;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.audio.skin.AudioPart;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.ACache;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.TreeMap;

import rx.Subscription;

public class Utils
{
    //部位编号转为部位ID
    public static int toAudioPartId(int partCode) {
        // Unlisted codes, including 0 and negatives, fall through to 11, the ID that getAudioPart
        // maps to FOREHEAD.
        int partId = 11;
        switch (partCode) {
            case 1:  //左脸颊
                partId = 13;
                break;

            case 2:  //右脸颊
                partId = 15;
                break;

            case 3:  //鼻梁
                partId = 12;
                break;

            case 4:  //眼部
                partId = 2;
                break;

            case 5:  //手部
                partId = 3;
                break;

              default: //额头
                break;
        }

        return partId;
    }

    //部位编号转为部位ID
    public static int toAudioPartCode(int index) {
        // Not the inverse of toAudioPartId. For example, toAudioPartId(4) gives 2, but
        // toAudioPartCode(2) gives 15. Unlisted indexes give 11.
        int partCode = 11;
        switch (index) {
            case 1:  //左脸颊
                partCode = 13;
                break;

            case 2:  //右脸颊
                partCode = 15;
                break;

            case 3:  //下颌
                partCode = 14;
                break;

            case 4:  //鼻梁
                partCode = 12;
                break;

            default: //额头
                break;
        }

        return partCode;
    }

    //部位ID转为索引值
    public static int toSkinIndex(int partId) {
        // Inverts toAudioPartCode for indexes 0 to 4: toAudioPartCode(3) gives 14 and
        // toSkinIndex(14) gives 3, and 11 or any other unlisted ID gives 0.
        int index = 0;
        switch (partId) {
            case 12:  //鼻梁
                index = 4;
                break;

            case 13:  //左脸颊
                index = 1;
                break;

            case 14:  //下颌
                index = 3;
                break;

            case 15:  //右脸颊
                index = 2;
                break;

            default:
                break;
        }

        return index;
    }

    public static AudioPart getAudioPart(int partId) {
        // Every ID that toAudioPartId or toAudioPartCode can return has a case here; any other ID
        // falls back to FOREHEAD, like 11.
        switch (partId) {
            case 2:
                return AudioPart.EYE;
            case 3:
                return AudioPart.HAND;
            case 11:
                return AudioPart.FOREHEAD;
            case 12:
                return AudioPart.NOSE;
            case 13:
                return AudioPart.LEFT_FACE;
            case 14:
                return AudioPart.MANDIBLE;
            case 15:
                return AudioPart.RIGHT_FACE;

        }
        return AudioPart.FOREHEAD;
    }

    public static void saveObject(Context context, String key, Serializable object, int saveTime) {
        // A null or empty key makes this a no-op; saveTime is passed unchanged to ACache.put.
        if (!TextUtils.isEmpty(key)) {
            ACache.get(context, "audioSkin").put(key, object, saveTime);
        }
    }

    public static <T extends Serializable> T loadObject(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object obj = ACache.get(context, "audioSkin").getAsObject(key);
        T t = null;
        if (obj != null) {
            // The cast is unchecked because of erasure, so a stored object of another type fails
            // with ClassCastException only where the caller uses it as T.
            t = (T) obj;
        }
        return t;
    }

    public static String buildCacheKey(String... params) {
        StringBuilder cacheKey = new StringBuilder();
        // Example: with host H, buildCacheKey("a", "b") gives "H_a_b", no params give just "H",
        // and a null element is appended as "null".
        cacheKey.append(AppGlobalHost.getHost());
        if (params != null && params.length > 0) {
            for (String param : params) {
                cacheKey.append("_");
                cacheKey.append(param);
            }
        }
        return cacheKey.toString();
    }


    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        ACache.get(context, "audioSkin").clear();
    }

    public static void removeCache(Context context, String key) {
        ACache.get(context, "audioSkin").remove(key);
    }

    public static String formatDecimal(String data) {
        if (TextUtils.isEmpty(data)) {
            return "0.0";
        }
        // Rounds half-even to one decimal with at least one integer digit, in the default locale's
        // separator: "3.14159" gives "3.1". Non-numeric text makes parseDouble throw
        // NumberFormatException.
        DecimalFormat df = new DecimalFormat("######0.0");
        return df.format(Double.parseDouble(data));
    }

    public static String formatDecimalOrDash(String data) {
        if (TextUtils.isEmpty(data)) {
            return "--";
        }
        DecimalFormat df = new DecimalFormat("######0.0");
        String res = df.format(Double.parseDouble(data));
        // Example: "0.04" formats to "0.0" and so shows as "--", while "0.06" gives "0.1".
        if ("0".equals(res) || "0.0".equals(res)) {
            return "--";
        }
        return res;
    }

    public static String formatDecimalOnePlace(double number) {
        // Negative zero also equals 0, so it returns "0.0" here too.
        if (number == 0) {
            return "0.0";
        }
        DecimalFormat df = new DecimalFormat("######0.0");
        return df.format(Double.parseDouble(String.valueOf(number)));
    }

    public static String formatDecimalTwoPlaces(double number) {
        if (number == 0) {
            return "0.00";
        }
        // Example: 1.5 gives "1.50" and 12 gives "12.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(Double.parseDouble(String.valueOf(number)));
    }

    public static void unsubscribeQuietly(Subscription subscription) {
        // Null and already-unsubscribed subscriptions are skipped, so repeated calls are harmless.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 把Object所有的非空属性转成KEY-VALUE
     */
    public static TreeMap<String, String> toFieldMap(Object obj) {
        TreeMap<String, String> mapfield = new TreeMap<String, String>();
        // getDeclaredFields lists only the object's own class, not superclasses; a null obj throws
        // NullPointerException. The TreeMap orders keys by field name whatever order the fields
        // come in.
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            if ("serialVersionUID".equals(field.getName()) || "status".equals(field.getName()) || "id".equals(field.getName())) {
                continue;
            }
            try {
                StringBuilder fieldName = new StringBuilder(field.getName());
                // Upper-cases the first letter to form the getter name, so field "userName" is
                // read through getUserName.
                String temp = fieldName.charAt(0) + "";
                temp = temp.toUpperCase();
                fieldName.setCharAt(0, temp.charAt(0));
                // Needs a public "get" getter. A field without one is left out, and the loop goes
                // on with the next field.
                Method method = obj.getClass().getMethod("get" + fieldName);
                // The getter runs twice, once for the null check and once for the value; null
                // values are left out, and others are stored as text, so an Integer 5 becomes "5".
                if (method.invoke(obj) != null) {
                    mapfield.put(field.getName(), method.invoke(obj) + "");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return mapfield;
    }

}
