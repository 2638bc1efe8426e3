/*
 * Collects the fixed values used to talk to the device over Bluetooth LE. HetUUID gives service,
 * characteristic and descriptor identifiers as strings, both in short 16-bit hex form and in full
 * 128-bit form; each full string is the short one placed into the Bluetooth base UUID pattern
 * "0000xxxx-0000-1000-8000-00805f9b34fb". HetCmdConstant and HetOldCmdConstant hold the frame tag
 * bytes, a version byte and the two-byte request and response codes of two command framings. All
 * members are static, so callers read them without an instance.
 */
package com.calsalio.bluetoothoperate.common;

public class CmdConstant {

    /**
     * A short string and its full string must name the same identifier. When one form changes, its
     * partner in the other block must change too, e.g. serialNumberUuid "2a25" pairs with
     * serialNumberFullUuid "00002a25-0000-1000-8000-00805f9b34fb".
     */
    public static class HetUUID {

        /** device information */
        public static final String  serialNumberUuid              = "2a25";
        public static final String  firmwareRevisionUuid          = "2a26";
        public static final String  hardwareRevisionUuid          = "2a27";
        public static final String  softwareRevisionUuid          = "2a28";
        public static final String  manufacturerNameUuid          = "2a29";
        public static final String  regulatoryListUuid            = "2a2a";
        public static final String  pnpIdUuid                     = "2a50";
        /**
         * "2902" is the standard Client Characteristic Configuration descriptor, the descriptor
         * written to turn notifications or indications on.
         */
        public static final String  clientConfigUuid              = "2902";

        /** custom service */
        public static final String  customServiceUuid             = "0000ff12-0000-1000-8000-00805f9b34fb";
        public static final String  cmdWriteUuid                  = "0000ff01-0000-1000-8000-00805f9b34fb";
        public static final String  cmdNotifyUuid                 = "0000ff02-0000-1000-8000-00805f9b34fb";
        public static final String  cmdIndicateUuid               =  "0000ff03-0000-1000-8000-00805f9b34fb";

        /**
         * Standard battery and device-information entries in full form; their short forms sit at
         * the end of the class.
         */
        public static final String  batteryServiceUuid            = "0000180f-0000-1000-8000-00805f9b34fb";
        public static final String  batteryLevelUuid              = "00002a19-0000-1000-8000-00805f9b34fb";
        public static final String  deviceInfoServiceUuid         = "0000180a-0000-1000-8000-00805f9b34fb";
        public static final String  systemIdUuid                  = "00002a23-0000-1000-8000-00805f9b34fb";
        public static final String  modelNumberUuid               = "00002a24-0000-1000-8000-00805f9b34fb";

        /** device information */
        public static final String  serialNumberFullUuid          = "00002a25-0000-1000-8000-00805f9b34fb";
        public static final String  firmwareRevisionFullUuid      = "00002a26-0000-1000-8000-00805f9b34fb";
        public static final String  hardwareRevisionFullUuid      = "00002a27-0000-1000-8000-00805f9b34fb";
        public static final String  softwareRevisionFullUuid      = "00002a28-0000-1000-8000-00805f9b34fb";
        public static final String  manufacturerNameFullUuid      = "00002a29-0000-1000-8000-00805f9b34fb";
        public static final String  regulatoryListFullUuid        = "00002a2a-0000-1000-8000-00805f9b34fb";
        public static final String  pnpIdFullUuid                 = "00002a50-0000-1000-8000-00805f9b34fb";
        public static final String  clientConfigFullUuid          = "00002902-0000-1000-8000-00805f9b34fb";

        /** custom service */
        public static final String  customServiceShortUuid        = "ff12";
        public static final String  cmdWriteShortUuid             = "ff01";
        public static final String  cmdNotifyShortUuid            = "ff02";
        public static final String  cmdIndicateShortUuid          = "ff03";

        public static final String  batteryServiceShortUuid       = "180f";
        public static final String  batteryLevelShortUuid         = "2a19";
        public static final String  deviceInfoServiceShortUuid    = "180a";
        public static final String  systemIdShortUuid             = "2a23";
        public static final String  modelNumberShortUuid          = "2a24";

    }

    public static class HetOldCmdConstant {

        /**
         * The old framing has two tag bytes and its own version byte, apart from the single
         * frameTag of HetCmdConstant.
         */
        public static final byte    oldTagPrimary                 = (byte) 0xF2;
        public static final byte    oldTagSecondary               = (byte) 0xF3;
        public static final byte    oldVersion                    = (byte) 0x01;
        /**
         * Every request code is a two-byte array whose first byte is -96 (0xA0 as an unsigned
         * byte) and whose second byte is the number in the constant's name. The matching response
         * keeps that second byte and puts 0 first, e.g. oldRequestCode49 {-96, 49} pairs with
         * oldResponseCode49 {0, 49}. Unlike those in HetCmdConstant, these fields are not final.
         */
        public static byte[]        oldRequestCode49              = {-96, 49};
        public static byte[]        oldResponseCode49             = {0, 49};
        public static byte[]        oldRequestCode53              = {-96, 53};
        public static byte[]        oldResponseCode53             = {0, 53};
        public static byte[]        oldRequestCode55              = {-96, 55};
        public static byte[]        oldResponseCode55             = {0, 55};
    }


    /**
     * Codes 49, 53 and 55 carry the same byte values here as in HetOldCmdConstant; only the tag
     * and version bytes differ between the two classes.
     */
    public static class HetCmdConstant {
        public static final byte    frameTag                      = (byte) 0x3A;
        public static final byte    version                       = (byte) 0x01;

        /**
         * The array references are final but their contents are shared by every reader, so a
         * caller that needs a changed array must clone it before writing into it.
         */
        public static final byte[]  requestCode32                 = {-96, 32};
        public static final byte[]  responseCode32                = {0, 32};
        public static final byte[]  requestCode50                 = {-96, 50};
        public static final byte[]  responseCode50                = {0, 50};
        public static final byte[]  requestCode34                 = {-96, 34};
        public static final byte[]  responseCode34                = {0, 34};
        public static final byte[]  requestCode35                 = {-96, 35};
        public static final byte[]  responseCode35                = {0, 35};
        public static final byte[]  requestCode48                 = {-96, 48};
        public static final byte[]  responseCode48                = {0, 48};
        public static final byte[]  requestCode49                 = {-96, 49};
        public static final byte[]  responseCode49                = {0, 49};
        public static final byte[]  responseCode57                = {0, 57};
        public static final byte[]  requestCode53                 = {-96, 53};
        public static final byte[]  responseCode53                = {0, 53};
        public static final byte[]  requestCode55                 = {-96, 55};
        public static final byte[]  responseCode55                = {0, 55};
        public static final byte[]  requestCode64                 = {-96, 64};
        public static final byte[]  responseCode64                = {0, 64};
        public static final byte[]  requestCode65                 = {-96, 65};
        public static final byte[]  responseCode65                = {0, 65};
        public static final byte[]  requestCode66                 = {-96, 66};
        public static final byte[]  responseCode66                = {0, 66};
        public static final byte[]  requestCode67                 = {-96, 67};
        public static final byte[]  responseCode67                = {0, 67};
        public static final byte[]  requestCode68                 = {-96, 68};
        public static final byte[]  responseCode68                = {0, 68};

    }

}
