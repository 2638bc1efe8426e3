/*
 * Joins string ids into one comma-separated request parameter.
 */
package com.calsalio.hetfriendlibrary.utils;

/**
 * 好友模块工具
 */
public class HetFriendUtils {

    /**
     * 把id数组用逗号连成一个参数，如{"a","b"} -> "a,b"
     */
    public static String arrayToString(String[] array) {
        StringBuilder sb = new StringBuilder();
        // A null array yields an empty string; a null element is appended as the text "null".
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
}
