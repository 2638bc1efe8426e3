/*
 * Read-only terminal config with no setters, so only deserialization fills it. devicedata holds
 * one int flag per data kind and romupdate a firmware update flag. An int missing from the source
 * stays 0, which reads as supported under the 0-means-supported rule.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 设备终端配置：devicedata中0表示支持，1表示不支持；datatype为1表示不支持小循环(udp)
 */
public class DeviceConfigBean implements Serializable {
    private DevicedataBean devicedata;
    private int romupdate;

    public DevicedataBean getDevicedata() {
        return devicedata;
    }

    /**
     * firmware (ROM) update support, read by the app's device pages
     */
    public int getRomupdate() {
        return romupdate;
    }

    public static class DevicedataBean implements Serializable {
        private int configdata;
        private int rundata;
        private int errordata;
        private int datatype;

        public int getConfigdata() {
            return configdata;
        }

        public int getRundata() {
            return rundata;
        }

        public int getErrordata() {
            return errordata;
        }

        public int getDatatype() {
            return datatype;
        }
    }
}
