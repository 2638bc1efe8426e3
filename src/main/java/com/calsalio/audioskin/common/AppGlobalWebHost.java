package com.calsalio.audioskin.common;

/**
 * Web HOST配置
 */

public class AppGlobalWebHost {

    public static String dpHost = "https://dp.host.example";
    public static String preCmsHost = "https://pre.cms.host.example";
    public static String cmsHost = "https://cms.host.example";
    /**
     * Starts on dpHost; every setter and both getHttpHost and getHttpsHost overwrite this single
     * value.
     */
    private static String currentHost = dpHost;

    public static String getCurrentHost() {
        return currentHost;
    }

    public static void setHttpsHost(String host) {
        applyHttpsHost(host);
    }

    public static void setHttpHost(String host) {
        if (host.startsWith("https://") || host.startsWith("http://"))
        {
            currentHost = host;
            currentHost = currentHost.replaceAll("https://", "http://");
        }else
        {
            currentHost = "http://" + host;
        }
    }
    private static void applyHttpsHost(String host) {
        if (host.startsWith("https://") || host.startsWith("http://"))
        {
            currentHost = host;
            currentHost = currentHost.replaceAll("http://", "https://");
        }else
        {
            currentHost = "https://" + host;
        }
    }

    /**
     * This getter also rewrites currentHost, so later getCurrentHost calls return the http form
     * too.
     */
    public static String getHttpHost()
    {
        if (currentHost.startsWith("https://") || currentHost.startsWith("http://"))
        {
            currentHost = currentHost.replaceAll("https://", "http://");
        }else
        {
            currentHost = "http://"+currentHost;
        }
        return currentHost;
    }

    public static String getHttpsHost()
    {
        if (currentHost.startsWith("https://") || currentHost.startsWith("http://"))
        {
            currentHost = currentHost.replaceAll("http://", "https://");
        }else
        {
            currentHost = "https://"+currentHost;
        }
        return currentHost;
    }
}
