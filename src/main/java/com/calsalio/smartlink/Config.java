/*
 * Timing for EasyLinkCore's cycle: seconds of sending, then seconds of pause.
 */
package com.calsalio.smartlink;

public class Config {
    public static boolean enabled = false;
    public static Integer sendIntervalSeconds = 20;
    public static Integer pauseSeconds = 3;
}
