/*
 * Holds a dialog that an H5 page asks for: title, content and button text, all read-only strings,
 * so any may be null.
 */
package com.calsalio.hisap.model.healthpan;

import java.io.Serializable;

/**
 * H5 页面要求弹出的提示框：标题、内容、按钮文字
 */
public class H5DialogModel implements Serializable {
    private String title;
    private String content;
    private String button;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButton() {
        return button;
    }
}
