/*
 * Static helpers for Wi-Fi provisioning. They read the phone's current network (SSID, BSSID,
 * connection state, and security flags from the last scan) and pack a bind code, SSID and password
 * into the byte frame sent to a device. buildBindFrameForProduct and buildBindFrameForSsid look up
 * the network's capability string in the scan results. getSecurityType turns that string into a
 * small number, and encodeHostAndCapability joins the number with the bind API's environment
 * version into one header byte. buildBindFrame builds an extended frame carrying APPID and
 * APP_SECRET for one product model and otherwise falls back to buildBasicBindFrame.
 */
package com.calsalio.bind.logic.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ModuleId;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean debugEnabled = false;

    /**
     * 随机生成Id
     *
     * @return String 随机数Id
     */
    public static String randomId() {
        // Gives 8 characters from 36 symbols; nothing checks the id against earlier ones.
        return randomAlphanumeric(8);
    }

    /**
     * 随机生成指定数值
     */
    public static String randomAlphanumeric(int count) {
        // Each character is picked from these 36 symbols by a new Random created on every call. A
        // count of 0 or less skips the loop and gives an empty string.
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random rd = new Random();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < count; i++) {
            sb.append(str.charAt(rd.nextInt(str.length())));
        }
        return sb.toString();
    }

    /**
     * 复制字符串
     *
     * @param context Context
     * @param text    需要复制的字符串
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * 打开系统Wifi设置页面
     *
     * @param context Context
     */
    public static void openWifiSettings(final Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 判断字符中是否包含汉字
     */
    public static boolean containsChinese(String value) {
        // The class covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block. find stops at the
        // first such character anywhere in value, so "abc中" gives true and "abc" gives false.
        Pattern patrn = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = patrn.matcher(value);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 当前是否为wifi连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only about the TYPE_WIFI network, so a connected mobile network alone still gives
        // false.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi.isConnected();
    }

    /**
     * 获取当前Wifi名称
     */
    @SuppressWarnings("deprecation")
    public static String getWifiSsid(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi manager, connection info or SSID each gives an empty string rather than
        // null.
        if (wifiManager == null) {
            return "";
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return "";
        }
        ssid = info.getSSID();

        if (ssid == null) {
            return "";
        }

        ssid = info.getSSID();
        // From API 17 the SSID is reported inside double quotes, so when present they are
        // dropped. For example "Home" with its quotes becomes Home.
        if (android.os.Build.VERSION.SDK_INT > 16 && !TextUtils.isEmpty(ssid)
                && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * <b>方法名:</b> bytesToHex<br>
     * <p>
     * 字节数组转换成16进制的字符串
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer();

        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                // The & 0xFF widens the byte without sign extension, so -1 becomes ff rather than
                // ffffffff. Single digits get a leading 0, and every byte is followed by a space,
                // so {0x0A, (byte) 0xFF} gives "0a ff ". A null array gives an empty string.
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex + " ");
            }
        }
        return sb.toString();
    }


    public static String getWifiBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                // When the access point's BSSID is empty, the connection's MAC address is returned
                // in its place.
                return TextUtils.isEmpty(wifiInfo.getBSSID()) ? wifiInfo.getMacAddress() : wifiInfo.getBSSID();
            }
        }
        return "";
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // Accepts an optional sign, then either digits with an optional dot-and-digits fraction or
        // a fraction alone. "-3", "+2.5" and ".5" pass, while "3.", "1e5" and " 7" fail.
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
    }

    public static boolean isHetMac(String str) {
        // The built pattern is ^het-+ followed by three possessive pairs of hex digits and -a-b$.
        // So "het-0a1B2c-a-b" matches, and so does the same with extra hyphens after het. The
        // pattern is also printed to standard output.
        String pattern = "^" + "het-" + "+" + "[a-fA-F0-9]{2}+[a-fA-F0-9]{2}+[a-fA-F0-9]{2}" + "+" + "-a-b" + "$";
        System.out.println(pattern);
        return str.matches(pattern);
    }

    /**
     * matches needs the whole string to fit, not just a part of it. The regex is compiled on each
     * call, and an invalid one throws PatternSyntaxException.
     */
    public static boolean matchesRegex(String str, String regex) {
        if (str == null || str.equalsIgnoreCase("") || regex == null || regex.equalsIgnoreCase(""))
            return false;
        // The match ignores case. A null or empty argument gives
        // false.
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(str).matches();
    }

    public static boolean startsWithIgnoreCase(String str, String sub) {
        if (str == null || str.equalsIgnoreCase("") || sub == null || sub.equalsIgnoreCase(""))
            return false;
        // Both sides are lowercased with the default locale. An empty prefix gives false here,
        // while String.startsWith would give true.
        return str.toLowerCase().startsWith(sub.toLowerCase());
    }

    /**
     * Checks the scan capability string without regard to case. WEP gives 1, WPA together with
     * WPA2 gives 4, WPA alone gives 2, and anything else, including null, gives 0. For example
     * "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives 4 and "[ESS]" gives 0.
     */
    public static int getSecurityType(String capabilities) {
        int value = 0;
        if (null != capabilities) {
            if (capabilities.toUpperCase().contains("WEP")) {
                value = 1;
            } else if (capabilities.toUpperCase().contains("WPA")) {
                if (capabilities.toUpperCase().contains("WPA2")) {
                    value = 4;
                } else {
                    value = 2;
                }
            } else if (capabilities.toUpperCase().contains("WPA2")) {
                value = 3;
            } else {
                value = 0;
            }
        }
        return value;
    }


    public static byte[] buildBindFrame(String bindCode, String ssid, String password, String capabilities, DeviceProductBean productBean) {
        byte[] data;
        // The extended frame is used only for module HET_AP_MODULE_ID_70 with device type 80 and
        // subtype 5, and only when APPID and APP_SECRET are both set. Every other case, including
        // a null productBean, builds the basic frame.
        boolean condition = null != productBean && productBean.getModuleId() == ModuleId.HET_AP_MODULE_ID_70
                && productBean.getDeviceTypeId() == 80
                && productBean.getDeviceSubtypeId() == 5 && AppConstant.APPID != null && AppConstant.APP_SECRET != null;
        if (condition) {

            int lssid = ssid.getBytes().length;//网络名长度
            int lpass = 0;
            if (password != null) {
                lpass = password.length();
            }
            int lappid = AppConstant.APPID.length();//appid
            int lappSecret = AppConstant.APP_SECRET.length();//AppSecret长度
            // The size assumes an 8-byte bind code. A longer one makes put throw
            // BufferOverflowException. Example: ssid 4, password 17, appid 5, secret 32 gives
            // 4+17+2+8+1+5+32+2 = 71.
            ByteBuffer bb = ByteBuffer.allocate(lssid + lpass + 2 + 8 + 1 + lappid + lappSecret + 2);
            // After the bind code come the header byte, the SSID and password lengths, the SSID,
            // the password, the APPID and secret lengths, the APPID and the secret. Each length
            // cast keeps only the low 8 bits.
            bb.put(bindCode.getBytes());//bind code
            bb.put(encodeHostAndCapability(Utils.getSecurityType(capabilities)));//设备密码类型，并且数据
            bb.put((byte) lssid); //标识网络ssid名称长度
            bb.put((byte) lpass);
            bb.put(ssid.getBytes());//wifi网络名称
            if (password != null) {
                bb.put(password.getBytes());
            }
            bb.put((byte) lappid);//apped长度
            bb.put((byte) lappSecret);//AppSecret长度
            bb.put(AppConstant.APPID.getBytes());
            bb.put(AppConstant.APP_SECRET.getBytes());//appsecrect
            // array returns the whole backing array whatever flip did, so the result is the full
            // allocation. That allocation is filled exactly when the bind code is 8 bytes.
            bb.flip();
            data = bb.array();
        } else {
            data = Utils.buildBasicBindFrame(bindCode, ssid, password, capabilities);
        }
        return data;
    }

    public static byte[] buildBasicBindFrame(String bindCode, String ssid, String password, String capabilities) {
        // The layout is: bytes 0-7 bind code, 8 header, 9 SSID length, 10 password length, then
        // the SSID from 11, then the password.
        int lssid = ssid.getBytes().length;
        // A null password counts as length 0, so the frame ends right after the SSID.
        int lpass = 0;
        if (password != null) {
            lpass = password.length();
        }
        int length = 2 + lssid + lpass + 8 + 1;
        byte[] data = new byte[length];
        // The bind code must encode to at least 8 bytes, or arraycopy throws. Only the first 8
        // bytes are sent.
        System.arraycopy(bindCode.getBytes(), 0, data, 0, 8);
        data[8] = Utils.encodeHostAndCapability(Utils.getSecurityType(capabilities));//设备密码类型，并且数据
        data[9] = (byte) lssid; //标识网络名称长度
        data[10] = (byte) lpass;
        System.arraycopy(ssid.getBytes(), 0, data, 11, lssid);//ssid
        if (password != null) {
            // Example: "Home" with a 17-character password gives 32 bytes, with the password starting
            // at 15.
            System.arraycopy(password.getBytes(), 0, data, 8 + 1 + 2 + lssid, lpass);
        }
        return data;
    }

    // 高4位为环境类型，低4位为加密类型
    private static byte encodeHostAndCapability(int cap) {
        // The API version fills the high nibble and cap the low nibble. Version 1 with cap 4 gives
        // 1 << 4 | 4 = 20, which is 0x14.
        int i = HeTBindApi.getInstance().getApiVersion();
        String apiType = "测试环境";
        if (i == 0) {
            apiType = "正式环境";
        } else if (i == 1) {
            apiType = "预发布";
        } else if (i == 2) {
            apiType = "测试环境";
        }

        // apiType only labels this log line; versions other than 0, 1 and 2 keep the default
        // label.
        Logc.i("uu== " + apiType);

        int clen = i << 4 | cap;
        System.out.println("uu=== ########### byte:" + clen + " hostType:" + HeTBindApi.getInstance().getApiVersion() + " cap:" + cap);
        return (byte) clen;
    }

    /**
     * 获取当前扫描wifi网络的加密类型
     */
    public static String getScanResultCapabilities(Context context, String ssid) {

        // 从WIFI网络列表中查找
        WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the last scan's results, so a network missing from it yields
        // null, which getSecurityType treats as 0. The first entry whose SSID equals ssid exactly,
        // case included, wins. Entries with an empty SSID are skipped.
        List<ScanResult> results = wiFiManager.getScanResults();
        String capabilities = null;
        for (ScanResult result : results) {
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            if (result.SSID.equals(ssid)) {
                capabilities = result.capabilities;
                break;
            }
        }
        return capabilities;
    }

    //获取手机型号
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * 获取配置的APPID,AppSecret后组装后的配置信息
     */
    public static byte[] buildBindFrameForProduct(String bindCode, String ssid, String password, DeviceProductBean deviceProductBean) {
        // Looks up the capability string with the application context, then lets buildBindFrame
        // pick the frame from deviceProductBean.
        return Utils.buildBindFrame(bindCode, ssid, password, Utils.getScanResultCapabilities(AppDelegate.getAppContext(), ssid), deviceProductBean);
    }

    /**
     * 配置wifi加密类型
     */
    public static byte[] buildBindFrameForSsid(String bindCode, String ssid, String password) {
        // Always builds the basic frame, without APPID or secret.
        return Utils.buildBasicBindFrame(bindCode, ssid, password, Utils.getScanResultCapabilities(AppDelegate.getAppContext(), ssid));
    }


    public static void main(String[] args) {
        String s = Utils.randomId();
        System.out.println(s);
    }
}
