/*
 * Static helpers that read device, app, network and hardware details from Android system services,
 * Build constants, hidden system properties, sysfs files and shell commands. Helpers that wrap
 * their work in try/catch fall back to "" or 0 on failure. Others, such as getNetworkType and
 * getScreenResolution, dereference their services directly and can throw. No state is kept between
 * calls.
 */
package com.calsalio.log.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.calsalio.log.Logc;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 提供获取用户设备的相关信息 eg:获取版本号、IMEL等等..
 *
 */
public class HetLogAndroidDeviceUtil {
    /**
     * Returns null for a null context or a service that is not a TelephonyManager; the two
     * operator getters turn that null into "".
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        // instanceof also rejects a null service.
        Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            return (TelephonyManager) systemService;
        }
        return null;
    }


    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager == null ? "" : telephonyManager.getSimOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }


    /**
     * 获取由设备信息生成的用户唯一标识码
     *
     * @param context Context
     * @return 由android_id、设备号和SIM序列号生成的UUID，失败时返回空串
     */
    public static String getImei(Context context) {

        // Stays "" when any step throws, including a null context or a missing permission.
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String tmDevice, tmSerial;
            // From API 23, the device id is never read, and the SIM serial is read only when
            // READ_PHONE_STATE is not denied.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                    // Concatenating with "" turns a null result into the text "null", so hashCode
                    // below cannot fail.
                    tmSerial = "" + tm.getSimSerialNumber();
                } else {
                    tmSerial = "";
                }

                tmDevice = "";

            } else {
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            }

            String androidId = ""
                    + Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The high 64 bits come from the android_id hash and the low 64 bits combine the
            // device hash shifted into the upper half with the SIM serial hash; equal inputs
            // always give the same UUID text.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

            imei = deviceUuid.toString();


        } catch (Exception e) {
            Logc.e("get imei error", e.toString());
        }
        return imei;
    }

    /**
     * Returns "" rather than throwing for a null context.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取版本名称
     *
     * @param context Context
     * @return 返回版本名称
     */
    public static String getVersionName(Context context) {
        // Returns "" when the package lookup throws.
        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Logc.d(e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取版本code
     *
     * @param context Context
     * @return 返回版本code
     */
    public static String getVersionCode(Context context) {
        // The int version code is turned into text by concatenation; it is "" on failure.
        String versionCode = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = "" + pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Logc.d(e.getMessage());
        }
        return versionCode;
    }

    /**
     * 获取网络类型
     *
     * @param ctx Context
     */
    public static String getNetworkType(Context ctx) {
        // Stays "" when there is no active network or it is not connected; types other than Wi-Fi
        // and mobile also give "".
        String network = "";
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "WIFI";

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String mobileType = networkInfo.getSubtypeName();
                // Used when the subtype name is none of the three names checked below, so the
                // result is then the numeric subtype as text.
                String subtypeCode = Integer.valueOf(networkInfo.getSubtype()).toString();

                if (mobileType.equalsIgnoreCase("TD-SCDMA")) {
                    network = "TD-SCDMA";
                } else if (mobileType.equalsIgnoreCase("WCDMA")) {
                    network = "WCDMA";
                } else if (mobileType.equalsIgnoreCase("CDMA2000")) {
                    network = "CDMA2000";
                } else {
                    network = subtypeCode;
                }
            }

        }
        return network;
    }

    /**
     * Builds one "ls -l <dir>/su" command per PATH entry, runs them all in a single shell, and
     * reports root only if the joined output shows a setuid root su. Any exception, including a
     * missing PATH variable, gives false.
     */
    public static boolean isRooted() {
        try {
            String ENV_CMD = "PATH";
            String path = System.getenv(ENV_CMD);

            ArrayList<String> cmds = new ArrayList<String>();
            // For PATH "/sbin:/system/bin" the commands are "ls -l /sbin/su" and "ls -l
            // /system/bin/su".
            String[] pathArr = path.split(":");

            for (int i = 0; i < pathArr.length; i++) {
                cmds.add("ls -l " + pathArr[i] + "/su");
            }

            // Output lines are joined with no separator, so the check below works across all
            // commands at once.
            ArrayList<String> liststr = execCommands("/system/bin/sh", cmds);
            String string = "";
            for (int i = 0; i < liststr.size(); i++) {
                string += liststr.get(i);
            }

            // The match is exact, spacing included, so the permission string and owner columns
            // must appear as ls prints them.
            if (string.contains("-rwsr-sr-x root     root")) {
                return true;

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logc.d(e.getMessage());
        }
        return false;
    }

    /**
     * Feeds commands to one shell process through stdin and collects every stdout line; failures
     * are logged, and whatever was read so far is returned.
     */
    private static ArrayList<String> execCommands(String shell,
                                                  ArrayList<String> cmds) {
        Process process = null;
        BufferedReader in = null;

        BufferedOutputStream out = null;
        ArrayList<String> liststr = new ArrayList<String>();

        try {
            process = Runtime.getRuntime().exec(shell);
            out = new BufferedOutputStream(process.getOutputStream());
            in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));

            for (String cmd : cmds) {
                // Redirecting stderr into stdout makes error messages, such as a missing file,
                // part of the returned lines.
                out.write((cmd + " 2>&1\n").getBytes());
            }

            // The exit command lets the shell terminate, so readLine below reaches end of stream
            // instead of blocking.
            out.write("exit\n".getBytes());
            out.flush();

            String str = "";
            while ((str = in.readLine()) != null) {
                liststr.add(str);
            }
            // Waits only after all output is drained, so the process cannot stall on a full pipe.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            Logc.d(e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return liststr;
    }

    /**
     * 获取主板平台名
     *
     * @return 返回 ro.board.platform 的值
     */
    public static String getBoardPlatform() {
        // Returns "" when the property is unset or cannot be read.
        return getSystemProperty("ro.board.platform");
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        // The smaller side is always written first, so portrait and landscape both give e.g.
        // "1080x1920".
        String screenResolution = "";
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        if (dm.heightPixels > dm.widthPixels) {
            screenResolution = dm.widthPixels + "x" + dm.heightPixels;
        } else {
            screenResolution = dm.heightPixels + "x" + dm.widthPixels;
        }

        return screenResolution;
    }

    /**
     * Calls the hidden SystemProperties.get through reflection; it returns "" when the class or
     * method is unavailable or the value is null.
     */
    private static String getSystemProperty(String key) {
        Method method = null;
        String prop = "";
        try {
            if (null == method) {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                method = clazz.getMethod("get", String.class);
            }
            prop = (String) method.invoke(null, key);
            if (prop != null) {
                return prop;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logc.d(e.getMessage());
        }
        return "";
    }

    /**
     * 获取系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取终端设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取终端设备制造商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备品牌 brand
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取系统时区英文名
     */
    public static String getTimeZoneName() {
        // false picks the standard-time name, in US English, e.g. "PST".
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage(Context context) {
        // Gives the language code of the current configuration locale, e.g. "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 获取系统国家
     */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * 获取手机的mac地址 WifiManager+ WifiInfo 的getMacAddress 获取到空或 00:00:00:00:00:00 时
     * 改为读取 wlan0 的地址
     *
     * @param context Context
     */
    public static String getMacAddress2(Context context) {
        // Falls back to the wlan0 sysfs address when WifiInfo reports null, empty or all zeros.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        if (!TextUtils.isEmpty(mac) && !"00:00:00:00:00:00".equals(mac)) {

        } else {
            mac = getWlanMacAddress();
        }
        return mac;
    }

    /**
     * 获取不带冒号的wifimac地址 如：AA:BB:CC:DD:EE:FF --->AABBCCDDEEFF
     *
     * @param context
     */
    public static String getMacAddressNoColon(Context context) {
        String mac = getMacAddress2(context);
        // mac cannot be null here, because a null value from WifiInfo leads to the fallback, which
        // returns at least "".
        mac = mac.replaceAll(":", "");
        return mac;
    }

    public static String getWlanMacAddress() {
        InputStreamReader ir = null;
        LineNumberReader input = null;
        String result = "";
        Process process = null;
        try {
            // Only the first output line is used; the result is "" if the command prints nothing
            // or fails.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    // 只取第一行
                    result = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logc.d(e.getMessage());
        } finally {
            try {
                if (ir != null) {
                    ir.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * CPU最小工作频率
     */
    public static int getMinCpuFreq() {
        // Reads cpu0 only and returns the file's number as is (Linux cpufreq reports kHz); a
        // missing file or a non-numeric value gives 0.
        int result = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            // 读取最小工作频率
            localBufferedReader = new BufferedReader(fr);
            String content = localBufferedReader.readLine();
            if (content != null && !content.equals("")) {
                result = Integer.valueOf(content.trim()).intValue();
            }
        } catch (Exception ex) {

        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * CPU最大工作频率
     */
    public static int getMaxCpuFreq() {
        // Same as getMinCpuFreq, but reads the maximum frequency file.
        int result = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            // 读取最大工作频率
            localBufferedReader = new BufferedReader(fr);
            String content = localBufferedReader.readLine();
            if (content != null && !content.equals("")) {
                result = Integer.valueOf(content.trim()).intValue();
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取CPU核数
     */
    public static int getCpuCoreCount() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // Stays 0 when the directory cannot be listed.
        int numboerOfCpus = 0;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            if (files != null) {
                numboerOfCpus = files.length;
            }
        } catch (Exception e) {
        }
        return numboerOfCpus;
    }

    /**
     * CPU最大实际核数，读取 /sys/devices/system/cpu/cpu0/cpufreq/scaling_cpu_max_num，
     * 文件不存在时使用 getCpuCoreCount()
     */
    public static int getMaxCpuNum() {

        // Only a missing file falls back to the core count; any other failure, such as unparsable
        // content, returns 0.
        int result = 0;

        BufferedReader localBufferedReader = null;
        try {

            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cpu_max_num");
            localBufferedReader = new BufferedReader(fr);
            String content = localBufferedReader.readLine();
            if (content != null && !content.equals("")) {
                result = Integer.valueOf(content.trim());
            }
        } catch (FileNotFoundException ex) {
            // 不存在的，直接用 getCpuCoreCount()
            result = getCpuCoreCount();
        } catch (Exception ex) {

        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取手机分配到的ip地址
     *
     * @param context
     * @return IP 地址
     */
    public static String getIpAddress2(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ip = "";
        if (wm.isWifiEnabled()) {
            // 判断wifi是否开启

            WifiInfo wifiInfo = wm.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();

                        }
                    }
                }
            } catch (SocketException ex) {
                Logc.d("getIpAdress exception:" + ex.toString());
            }
        }
        return ip;
    }

    private static String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "."
                + (0xFF & paramInt >> 24);
    }
}
