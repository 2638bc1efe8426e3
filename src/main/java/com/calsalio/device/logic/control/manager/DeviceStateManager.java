/*
 * Connects a UDP transport to the observer registry it inherits from DeviceObservable.
 * startUdpService starts the transport, subscribes this singleton to incoming packets and attaches
 * the keep-alive listener, and stopUdpService undoes the same three steps. Incoming packets are
 * routed by command number to the config, run or error notifications. Keep-alive changes become
 * online notifications. The parent class delivers each of these only to observers whose target MAC
 * matches. The send, reachability and config-request methods pass straight through to
 * UdpDataManager.
 */
package com.calsalio.device.logic.control.manager;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.device.logic.control.manager.ob.DeviceObservable;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.keepalive.OnDeviceOnlineListener;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.observer.Observable;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;

public class DeviceStateManager extends DeviceObservable implements IObserver
{

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile DeviceStateManager instance = null;

    public static DeviceStateManager getInstance()
    {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null)
        {
            synchronized (DeviceStateManager.class)
            {
                if (instance == null)
                {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Held in a field so that stopUdpService removes the same listener object that startUdpService
     * added.
     */
    private OnDeviceOnlineListener keepAliveListener = new OnDeviceOnlineListener()
    {
        @Override
        public void onDeviceOnline(boolean onlineflag, String macAdd)
        {
            Logc.i("####onLine " + macAdd + " " + Thread.currentThread().getName());
            // Delegates to the parent, which informs matching device observers by raw MAC and
            // Bluetooth observers after MAC normalisation.
            notifyDeviceOnLineObserver(onlineflag, macAdd);
        }

    };

    public void startUdpService()
    {
        try
        {
            // A start failure is only printed, so the observer and keep-alive registration below
            // still run even if the service did not start.
            UdpDataManager.getInstance().startUdpService(AppDelegate.getAppContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Observable.addObserver(this);
        UdpDataManager.getInstance().addKeepAliveListener(keepAliveListener);
    }

    public void stopUdpService()
    {
        try
        {
            UdpDataManager.getInstance().stopUdpService(AppDelegate.getAppContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Mirrors startUdpService, so pairing the start and stop calls leaves no registration
        // behind.
        Observable.removeObserver(this);
        UdpDataManager.getInstance().removeKeepAliveListener(keepAliveListener);
    }

    public void registerKeepAlive(String macAddr)
    {
        // A null or empty MAC is silently ignored and never reaches the transport.
        if (!TextUtils.isEmpty(macAddr))
            UdpDataManager.getInstance().registerKeepAlive(macAddr);
    }

    public void unRegisterKeepAlive(String macAddr)
    {
        if (!TextUtils.isEmpty(macAddr))
            UdpDataManager.getInstance().unregisterKeepAlive(macAddr);
    }

    @Override
    public void receive(PacketModel packetModel)
    {
        if (packetModel != null)
        {
            // Command 1 goes to config, 2 to run and 4 to error; any other command, such as 3, is
            // dropped without notice.
            switch (packetModel.getCommand())
            {
                case 1:
                    notifyConfigObserver(packetModel.getMacAddr(), packetModel.getBody(), packetModel.getJson());
                    break;
                case 2:
                    notifyRunObserver(packetModel.getMacAddr(), packetModel.getBody(), packetModel.getJson());
                    break;
                case 4:
                    notifyErrorObserver(packetModel.getMacAddr(), packetModel.getBody(), packetModel.getJson());
                    break;
            }
        }
    }

    public boolean isUdp(String macAddress)
    {
        // The MAC is upper-cased before lookup, so "a1:b2..." and "A1:B2..." give the same answer;
        // null or empty returns false without touching the transport.
        return TextUtils.isEmpty(macAddress) ? false : UdpDataManager.getInstance().isDeviceReachable(macAddress.toUpperCase());
    }

    public <T> void send(T data, byte[] userKey, String macAddress, final OnSendListener listener) throws Exception
    {
        // Only String and byte[] payloads are sent; any other type, or null, does nothing and the
        // listener is never called.
        if (data instanceof String)
        {
            String json = (String) data;
            UdpDataManager.getInstance().send(json, userKey, macAddress, listener);
        }
        else if (data instanceof byte[])
        {
            byte[] bytes = (byte[]) data;
            UdpDataManager.getInstance().send(bytes, userKey, macAddress, listener);
        }
    }

    public void requestConfigData(byte[] userKey) throws Exception
    {
        // Exceptions from the transport propagate to the caller.
        UdpDataManager.getInstance().requestConfig(userKey);
    }

}
