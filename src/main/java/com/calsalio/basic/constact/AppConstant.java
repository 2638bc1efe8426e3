/*
 * Holds the app id and secret that HetParamsMerge adds to parameters and signs with.
 */
package com.calsalio.basic.constact;

/**
 * 应用的商户id和商户key，由应用通过AppDelegate.setAppId/setAppSecret设置
 */
public class AppConstant {
    public static String APPID = "";
    public static String APP_SECRET = "";
}
