/*
 * Command codes and device-info codes used as the cmd of a CmdInfo. Most 0xA0xx constants have a
 * partner holding the same low byte alone, for example CMD_40992 = 0xA020 with CMD_32 = 0x20, and
 * each name gives its value in decimal. CMD_41017 = 0xA039 is the only one with no 0x39 partner.
 */
package com.calsalio.bluetoothoperate.mode;

public class CmdIndexConstant {

    public static final int CMD_40992=0xA020;

    public static final int CMD_32=0x20;

    public static final int CMD_41010=0xA032;

    public static final int CMD_50=0x32;

    public static final int CMD_40994=0xA022;

    public static final int CMD_34=0x22;

    public static final int CMD_40995=0xA023;

    public static final int CMD_35=0x23;

    public static final int CMD_41008=0xA030;

    public static final int CMD_48=0x30;

    public static final int CMD_41009=0xA031;

    public static final int CMD_49=0x31;

    public static final int CMD_41017=0xA039;

    public static final int CMD_41013=0xA035;

    public static final int CMD_53=0x35;

    public static final int CMD_41015=0xA037;

    public static final int CMD_55=0x37;

    public static final int CMD_41024=0xA040;

    public static final int CMD_64=0x40;

    public static final int CMD_41025=0xA041;

    public static final int CMD_65=0x41;

    /**
     * The constants are compile-time statics, so they are read as
     * CmdIndexConstant.DeviceInfoConstant.DEVICE_INFO_1011 without an instance. The values 1011 to
     * 1020 are all nonzero and pass validateCmd.
     */
    public class DeviceInfoConstant {

        public static final int DEVICE_INFO_1011=1011;
        public static final int DEVICE_INFO_1012=1012;
        public static final int DEVICE_INFO_1013=1013;
        public static final int DEVICE_INFO_1014=1014;
        public static final int DEVICE_INFO_1015=1015;
        public static final int DEVICE_INFO_1016=1016;
        public static final int DEVICE_INFO_1017=1017;
        public static final int DEVICE_INFO_1018=1018;
        public static final int DEVICE_INFO_1019=1019;
        public static final int DEVICE_INFO_1020=1020;

    }

}
