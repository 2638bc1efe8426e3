/*
 * Thin wrappers over the shared Validator for phone and email checks, plus a pinyin converter
 * built on pinyin4j.
 */
package com.calsalio.hetloginbizsdk.utils;

import android.text.TextUtils;

import com.calsalio.basic.utils.Validator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 登录SDK的字符串校验：手机号、邮箱；汉字转拼音
 */
public class HetLoginSDKStringUtils {

    /**
     * 11位手机号码，1开头，第二位3-9
     */
    public static boolean isPhoneNumber(String phone) {
        // Delegates entirely; Validator.isMobile enforces the format described above, not this
        // class.
        return Validator.isMobile(phone);
    }

    public static boolean isEmail(String email) {
        return Validator.isEmail(email);
    }

    /**
     * 全拼（小写，无声调），非汉字原样保留，如"中国A" → "zhongguoA"
     */
    public static String getPinyin(String text) {
        // Null or empty input returns an empty string, never null.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // A new format is built on each call: lowercase letters with tone marks removed.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                // pinyin4j returns null for characters with no pinyin reading, such as Latin
                // letters and digits, so those fall through to the else branch unchanged.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings yields an array, and only its first entry is
                // used.
                builder.append(pinyins[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
