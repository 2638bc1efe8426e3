/*
 * Stand-in for Tencent X5's SslError (com.tencent.smtt, not served): the SSL error of a page, here the
 * system WebView's error.
 */
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }
}
