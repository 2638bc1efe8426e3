/*
 * Base class over TextWatcher that leaves the before and during hooks empty and turns each
 * finished change into one call to the two-argument onTextChanged.
 */
package com.calsalio.hisap.impl;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入监听：文字改动后回调，isEdit 为 true 表示输入框里有内容
 */
public abstract class TextWatcherListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, clearing the field calls onTextChanged(s, false).
        onTextChanged(s, s.length() > 0);
    }

    public abstract void onTextChanged(Editable editable, boolean isEdit);
}
