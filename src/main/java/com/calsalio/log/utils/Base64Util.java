/*
 * Converts strings to and from Base64 with android.util.Base64 using DEFAULT flags, returning ""
 * for null or empty input.
 */
package com.calsalio.log.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static String decode(String source){

        if (TextUtils.isEmpty(source)) {
            return "";
        } else {

            // The decoded bytes are turned into text with the platform default charset.
            return new String(Base64.decode(source, Base64.DEFAULT));
        }

    }

    public static String encode(String origin) {
        String encode = "";
        if (TextUtils.isEmpty(origin)) {
            return encode;
        } else {
            try {
                byte[] bytes = origin.getBytes("UTF-8");
                // DEFAULT flags wrap the output every 76 characters and add a trailing newline.
                encode = new String(Base64.encode(bytes, Base64.DEFAULT));
                return encode;
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        return encode;
    }

}
