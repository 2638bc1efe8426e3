/*
 * Holds the host every request is built against, defaulting to RELEASE_HOST. Its setters normalise
 * the value by dropping trailing slashes, and the https and http variants also replace any scheme.
 * A host fixed by the het.host system property wins over every setter.
 */
package com.calsalio.basic.constact;

/**
 * 应用请求的域名，形如"https://api.service.example"（协议加主机，结尾不带"/"）。
 * 设置了系统属性het.host（如"http://127.0.0.1:8080"）时，域名固定为它，setHost*不再改变
 */
public class AppGlobalHost {
    public static final String TEST_HOST = "https://dp.service.example";
    public static final String PRE_HOST = "https://pre.service.example";
    public static final String RELEASE_HOST = "https://api.service.example";

    private static final String FIXED_HOST = System.getProperty("het.host");

    private static String host = FIXED_HOST != null ? FIXED_HOST : RELEASE_HOST;

    public static String getHost() {
        // host is still updated by the setters but ignored while FIXED_HOST is set.
        return FIXED_HOST != null ? FIXED_HOST : host;
    }

    /**
     * 原样设置域名
     */
    public static void setHost(String host) {
        AppGlobalHost.host = trim(host);
    }

    /**
     * 以https协议设置域名，已带的协议被替换
     */
    public static void setHostHttps(String host) {
        AppGlobalHost.host = "https://" + stripScheme(host);
    }

    /**
     * 以http协议设置域名，已带的协议被替换
     */
    public static void setHostHttp(String host) {
        AppGlobalHost.host = "http://" + stripScheme(host);
    }

    private static String stripScheme(String host) {
        int i = host.indexOf("://");
        return trim(i >= 0 ? host.substring(i + 3) : host);
    }

    private static String trim(String host) {
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
