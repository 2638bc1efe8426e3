/*
 * Stand-in for Tencent X5's SslErrorHandler (com.tencent.smtt, not served): decides a page's SSL error.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
