/*
 * Holds process-wide static state for the configuration library: the SSID, password and
 * passwordDisabled flag that EcoBaoManager reads, status flags, mode and step constants, and a
 * fixed-size table of scan acknowledgements. Every field is static, and Flag and ScanACK have
 * private constructors.
 */
package com.tordalia.simpleconfiglib;

import android.net.wifi.ScanResult;

import java.lang.reflect.Array;

public class SCCtlOps {

	private static final String TAG = "SCCtlOps";
	public static boolean configured = false;
	public static ScanResult scanResult = null;
	public static boolean scanning = false;
    public static String ssid;
    public static String password;
    /**
     * When true, EcoBaoManager skips passing the password to the library.
     */
    public static boolean passwordDisabled = false;
    public static boolean autoMode = true;
    public static boolean running = false;
    public static String extra;
    // max entries for the scan
    public static final int MAX_ENTRIES = 32;

    public static class Flag {
        public final static int TYPE_NONE = 0x0;        
        public final static int STATUS_NONE = 0x0;
        public final static int LENGTH_MAX = 32;
        public final static int MODE_NONE = 0x0;
        public final static int MODE_ONE = 0x1;
        public final static int MODE_TWO = 0x2;
        public final static int MODE_THREE = 0x3;
        public final static int MODE_FOUR = 0x4;
        public final static int STEP_NONE = 0x0;
        public final static int STEP_ONE = 0x1;
        public final static int STEP_TWO = 0x2;
        public final static int STEP_THREE = 0x3;
        public final static int STEP_FOUR = 0x4;
        public final static int STEP_FIVE = 0x5;

        private Flag() {}
    };
    
	public static class ScanACK{
	    //backup scan results
	    public static int count = 0;
	    /**
	     * Each ScanACK array has MAX_ENTRIES rows, so indices run 0 to 31. Rows are 6 bytes wide
	     * in macAddresses, 2 in ports, 4 in ipAddresses and 64 in payloads.
	     */
	    public static byte[][] macAddresses = new byte[SCCtlOps.MAX_ENTRIES][6];
	    public static byte[] statuses = new byte[SCCtlOps.MAX_ENTRIES];
	    public static byte[][] ports = new byte[SCCtlOps.MAX_ENTRIES][2];
	    public static byte[][] ipAddresses = new byte[SCCtlOps.MAX_ENTRIES][4];
	    public static String[] names = new String[SCCtlOps.MAX_ENTRIES];
	    public static byte[][] payloads = new byte[SCCtlOps.MAX_ENTRIES][64];
	    public static String[] labels = new String[SCCtlOps.MAX_ENTRIES];

	    private ScanACK() {}
	}
}
