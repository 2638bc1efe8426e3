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
     * 是否含表情符号(辅助平面字符或杂项符号)
     */
    public static boolean checkFace(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
