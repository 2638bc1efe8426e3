/*
 * Wraps an HTML body fragment in a page with a device-width viewport; the content is inserted as
 * is, without escaping.
 */
package com.calsalio.hisap.utils;

/**
 * 把一段 HTML 正文包成适配手机屏幕的完整页面（图片不超过屏宽）
 */
public class HtmlFormat {

    public static String format(String content) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}body{word-wrap:break-word;}</style></head><body>"
                + content + "</body></html>";
    }
}
