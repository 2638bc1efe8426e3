/*
 * String checks for blank or null-like text, and detection of characters outside the Basic
 * Multilingual Plane or in the range U+2600 to U+27BF.
 */
package com.calsalio.basic.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    /**
     * null、空串或只有空白为true
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * null、空串或"null"为true
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    /**
     * 表情符号检查(辅助平面字符或杂项符号): true when the text has none, as SceneNameActivity reads it
     */
    public static boolean checkFace(String s) {
        if (s == null) {
            return true;
        }
        // The loop walks by code point, not by char, so a surrogate pair such as U+1F600 is read
        // as one value above 0xFFFF and rejected; the index advances by 2 for it.
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }
}
