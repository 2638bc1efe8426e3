/*
 * Each constant's name carries the decimal form of its hex value; for example, MODULE_ID_29 is
 * 0x1d and HET_AP_MODULE_ID_70 is 0x46. AP_MODULE_ID is written plainly as 9.
 */
package com.calsalio.bind.logic.api.bind.modules;

/**
 * 配网类型Id
 */
public class ModuleId {

    public static final int MODULE_ID_3 = 0x03;
    public static final int MODULE_ID_5 = 0x05;
    public static final int MODULE_ID_10 = 0x0a;
    public static final int MODULE_ID_11 = 0x0b;
    public static final int HET_AP_MODULE_ID_70 = 0x46;
    public static final int MODULE_ID_29 = 0x1d;
    public static final int MODULE_ID_24 = 0x18;
    public static final int MODULE_ID_25 = 0x19;
    public static final int MODULE_ID_64 = 0x40;

    public static final int MODULE_ID_80 = 0x50;

    public static final int AP_MODULE_ID = 9;
}
