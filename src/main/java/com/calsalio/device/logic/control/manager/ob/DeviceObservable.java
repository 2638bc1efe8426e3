/*
 * Keeps two observer sets, one for device observers used by the UDP path and one for Bluetooth
 * observers, and fans events out to the observers whose target MAC matches the event's MAC. Every
 * method is synchronized on the instance, so registration and delivery never interleave, and
 * callbacks run while the lock is held. UDP-side notifications compare the two MACs
 * case-insensitively as given. Reconnect, ready and the Bluetooth half of the online notification
 * first normalise both sides through convertValidMac, so "A1B2C3D4E5F6" matches
 * "a1-b2-c3-d4-e5-f6". Bluetooth data, error and power notifications compare raw strings.
 */
package com.calsalio.device.logic.control.manager.ob;

import android.text.TextUtils;

import com.calsalio.log.Logc;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DeviceObservable {
    /**
     * Hashed sets, so an observer counts as registered once by its equals and hashCode.
     */
    private Set<IDeviceObserver> obs = new HashSet<>();
    private Set<IBleDeviceObserver> bleDeviceObservable = new HashSet<>();

    public synchronized void registerObserver(IDeviceObserver o) {
        // Null observers are rejected, so the null checks during delivery are only a guard.
        if (o != null && !obs.contains(o)) {
            obs.add(o);
        }
    }

    public synchronized void unregisterObserver(IDeviceObserver o) {
        if (obs.contains(o)) {
            obs.remove(o);
        }
    }

    public synchronized void registerObserver(IBleDeviceObserver o) {
        if (o != null && !bleDeviceObservable.contains(o)) {
            bleDeviceObservable.add(o);
        }
    }

    public synchronized void unregisterObserver(IBleDeviceObserver o) {
        if (bleDeviceObservable.contains(o)) {
            bleDeviceObservable.remove(o);
        }
    }

    /**
     * Empties only the device-observer set; Bluetooth observers stay registered.
     */
    public synchronized void clear() {
        obs.clear();
    }

    public synchronized void notifyDeviceOnLineObserver(boolean onlineFlag, String deviceMacAddr) {
        Iterator i = obs.iterator();

        Logc.i("####notifyDeviceOnLineObserver " + deviceMacAddr + "online:" + onlineFlag + " " + Thread.currentThread().getName());
        while (i.hasNext()) {
            IDeviceObserver o = (IDeviceObserver) i.next();
            // An event with a null or empty MAC reaches no one, and neither does any observer
            // without a target MAC.
            if (o != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(o.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(o.getTargetDeviceMacAddress()))
            {
                o.onDeviceOnlineListener(onlineFlag, deviceMacAddr);
            }
        }

        // If the event MAC is not in a recognised format, normalisation returns null and no
        // Bluetooth observer is told, even though device observers above already were.
        deviceMacAddr = convertValidMac(deviceMacAddr);
        for (IBleDeviceObserver ob : bleDeviceObservable)
        {
            if (ob != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(ob.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(convertValidMac(ob.getTargetDeviceMacAddress())))
            {
                // Passes the observer's own registered MAC, not the normalised event MAC, so the
                // callback sees the form it registered with.
                ob.onDeviceOnlineListener(onlineFlag, ob.getTargetDeviceMacAddress());
            }
        }
    }

    /**
     * Returns a colon-separated MAC with its case preserved, or null. Twelve characters get a
     * colon after each pair. Seventeen characters pass if they are already colon-separated hex, or
     * if they use one other separator consistently, which is then rewritten. Any other length
     * gives null.
     */
    public static String convertValidMac(String macString)
    {
        if (null == macString)
        {
            return null;
        }
        String mac = null;
        if (macString.length() == 12)
        {
            // The pattern matches each pair that is not at the end of the string, for example
            // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; twelve non-hex characters still grow to
            // 17 but then fail both checks below.
            macString = macString.replaceAll(".{2}(?!$)", "$0:");
        }

        if (macString.length() == 17)
        {
            String MAC_REGEX = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
            // 检测是否为正确的mac
            if (macString.matches(MAC_REGEX))
            {
                mac = macString;
            }
            else
            {
                char m = macString.charAt(2);
                // Takes the separator from index 2 and requires it at every separator position,
                // for example "A1-B2-C3-D4-E5-F6" matches with '-' and becomes
                // "A1:B2:C3:D4:E5:F6".
                String regex = "^[A-Fa-f0-9]{2}(" + m + "[A-Fa-f0-9]{2}){5}$";
                if (macString.matches(regex))
                {
                    mac = macString.replace(m, ':');
                }
            }
        }

        return mac;
    }


    /**
     * Reaches only Bluetooth observers, matched after normalising both MACs.
     */
    public synchronized void notifyDeviceReconnectObserver(String deviceMacAddr)
    {
        Logc.i("####notifyDeviceReconnectObserver " + deviceMacAddr + "reconnect " + Thread.currentThread().getName());
        deviceMacAddr = convertValidMac(deviceMacAddr);
        for (IBleDeviceObserver ob : bleDeviceObservable)
        {
            if (ob != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(ob.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(convertValidMac(ob.getTargetDeviceMacAddress())))
            {
                ob.onDeviceReconnect(ob.getTargetDeviceMacAddress());
            }
        }
    }

    public synchronized void notifyDeviceReadyObserver(String deviceMacAddr)
    {
        Logc.i("####notifyDeviceReadyObserver " + deviceMacAddr + "ready " + Thread.currentThread().getName());
        deviceMacAddr = convertValidMac(deviceMacAddr);
        for (IBleDeviceObserver ob : bleDeviceObservable)
        {
            if (ob != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(ob.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(convertValidMac(ob.getTargetDeviceMacAddress())))
            {
                ob.onDeviceReady(ob.getTargetDeviceMacAddress());
            }
        }
    }


    public synchronized void notifyConfigObserver(
            String deviceMacAddr, byte[] configData, String content) {
        Iterator i = obs.iterator();

        while (i.hasNext()) {
            IDeviceObserver o = (IDeviceObserver) i.next();
            if (o != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(o.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(o.getTargetDeviceMacAddress())) {
                // Config payloads go only to device observers; Bluetooth observers never receive
                // them.
                o.onConfigReceive(configData, content);
            }
        }
    }

    public synchronized void notifyRunObserver(String deviceMacAddr, byte[] runData,
                                               String content) {

        Iterator i = obs.iterator();

        while (i.hasNext()) {
            IDeviceObserver o = (IDeviceObserver) i.next();
            if (o != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(o.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(o.getTargetDeviceMacAddress())) {
                o.onRunReceive(runData, content);

            }
        }

    }

    public synchronized void notifyErrorObserver(String deviceMacAddr,
                                                 byte[] errorData, String content) {
        Iterator i = obs.iterator();

        while (i.hasNext()) {
            IDeviceObserver o = (IDeviceObserver) i.next();
            if (o != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(o.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(o.getTargetDeviceMacAddress())) {
                o.onErrorReceive(errorData, content);
            }
        }
    }

    /**
     * No normalisation here, so an event MAC "A1B2C3D4E5F6" does not reach an observer registered
     * as "A1:B2:C3:D4:E5:F6".
     */
    public synchronized void notifyBleDataObserver(int type, String deviceMacAddr, byte[] data, String content) {
        //蓝牙
        for (IBleDeviceObserver o : bleDeviceObservable) {
            if (o != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(o.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(o.getTargetDeviceMacAddress())) {
                o.onReceive(type, data, content);
            }
        }
    }

    public synchronized void notifyBleDeviceErrorObserver(String deviceMacAddr, String error)
    {
        for (IBleDeviceObserver dbserver : bleDeviceObservable)
        {
            if (dbserver != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(dbserver.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(dbserver.getTargetDeviceMacAddress()))
            {
                dbserver.onDeviceError(error);
            }
        }
    }

    public synchronized void notifyBlePowerObserver(String deviceMacAddr, byte[] content)
    {
        for (IBleDeviceObserver dbserver : bleDeviceObservable)
        {
            if (dbserver != null && !TextUtils.isEmpty(deviceMacAddr)
                    && !TextUtils.isEmpty(dbserver.getTargetDeviceMacAddress())
                    && deviceMacAddr.equalsIgnoreCase(dbserver.getTargetDeviceMacAddress()))
            {
                // Reads only the first byte as a signed value, so 0x64 gives 100 and 0xFF gives
                // -1; the array must hold at least one byte once a matching observer exists.
                dbserver.onPower(Integer.valueOf(content[0]));
            }
        }
    }
}
