/*
 * Stand-in for Tencent X5's IX5WebViewExtension (com.tencent.smtt, not served): the X5 core's extra
 * settings. The stand-in WebView runs on the system core, which has no extension object.
 */
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
