/*
 * String event codes for the first bind step. Each value is "EC_" followed by a name, and
 * html5Host maps to "EC_html5_host", with an underscore in place of the camel case.
 */
package com.calsalio.bind.logic.constant;

import com.calsalio.basic.constact.ECode;

/**
 * 请使用唯一标记
 * @see ECode
 */
public final class BEvent extends ECode {

    public final class StepOneEvent {
        public static final String deviceHot = "EC_deviceHot";
        public static final String deviceType = "EC_deviceType";
        public static final String isBind = "EC_isBind";
        public static final String deviceSubType = "EC_deviceSubType";
        public static final String html5Host = "EC_html5_host";
    }

}
