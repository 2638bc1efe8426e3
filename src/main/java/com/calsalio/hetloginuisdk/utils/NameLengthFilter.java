/*
 * An input filter that caps the text length in UTF-16 chars by trimming the inserted text, without
 * splitting a surrogate pair.
 */
package com.calsalio.hetloginuisdk.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 昵称长度限制：输入后的字符数不超过maxLength，超出部分截掉
 */
public class NameLengthFilter implements InputFilter {

    private final int maxLength;

    public NameLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is removed: max 10, current text 8, replacing 2 leaves
        // 10 - (8 - 2) = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        if (keep >= end - start) {
            // 全部保留
            return null;
        }
        // Turns the count into an end index within source.
        keep += start;
        // 不把一个代理对拆成两半
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
            // Only a lone high surrogate would have fit, so nothing is inserted.
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
