/*
 * Serializable entry for a country list: name, pinyin, resource id, a list of states, a top flag
 * and an index header. getHeader derives the header from the first letter of pinyin when none is
 * stored, and keeps a found letter for later calls.
 */
package com.calsalio.hetloginbizsdk.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class UserCountryBean implements Serializable {
    private int resId;
    private String name;
    private String pinyin;
    private String header;
    private List<String> states;
    /**
     * Starts false and changes only through setTop.
     */
    private boolean top = false;

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setStates(List<String> states) {
        this.states = states;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<String> getStates() {
        return states;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * Returns a stored header as is, including one given through setHeader. Otherwise pinyin
     * "zhongguo" gives "Z", and pinyin starting with a non-letter such as "-abc" gives "#".
     */
    public String getHeader() {
        if (header != null) {
            return header;
        }
        // Null or empty pinyin, or pinyin starting with a digit, goes to the else branch.
        if (!TextUtils.isEmpty(pinyin) && !java.lang.Character.isDigit(pinyin.charAt(0))) {
            // toUpperCase follows the default locale, so a first letter that maps outside A to Z
            // there ends up as "#".
            header = pinyin.substring(0, 1).toUpperCase();
            char c = header.charAt(0);
            if (c < 'A' || c > 'Z') {
                header = "#";
            }
        } else {
            // Null is not cached, so each later call repeats the check and picks up pinyin set
            // since.
            header = null;
        }
        return header;
    }
}
