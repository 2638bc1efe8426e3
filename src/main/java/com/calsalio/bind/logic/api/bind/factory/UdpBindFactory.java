/*
 * Discovers devices over UDP through a BindDataInteractions instance built in the constructor, and
 * passes the devices that match the current product to subclasses. Each discovery is compared by
 * device type and subtype against product. A match produces a clone of product, filled with the
 * device's address, port, MAC, brand id and protocol version, which is handed to handleDevice.
 * Subclasses must set product before discovery, because a null product drops every discovery. They
 * start and stop a run with startDiscover and stopDiscover.
 */
package com.calsalio.bind.logic.api.bind.factory;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;

public abstract class UdpBindFactory<T> extends BindFactory<T> {
    private BindDataInteractions dataInteractions;

    public UdpBindFactory() {
        // The listener is built once per factory but reads product on each callback, so assigning
        // a new product later changes the filter.
        dataInteractions = new BindDataInteractions(new OnDeviceDiscoverListener<UdpDeviceDataBean>() {

            @Override
            public void onDeviceDiscovered(UdpDeviceDataBean data) {
                if (product != null) {
                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "过滤设备条件:大类[" + product.getDeviceTypeId()
                            + "] 小类[" + product.getDeviceSubtypeId() + "]");
                    // Both ids must match exactly. For example, a product with type 5 and subtype
                    // 2 accepts a device reporting 5/2 but rejects 5/3.
                    if (product != null && (data != null && ((data.getDeviceType() == product.getDeviceTypeId())
                            && (data.getDeviceSubType() == product.getDeviceSubtypeId())))) {
                        // Cloning leaves the shared product untouched, so each matched device gets
                        // its own bean. A null clone skips the device.
                        DeviceProductBean p = product.clone();
                        if (p != null) {
                            p.setIp(data.getIp());
                            p.setPort(data.getPort());
                            p.setDeviceMacAddr(data.getDeviceMac());
                            p.setDeviceTypeId(data.getDeviceType());
                            p.setDeviceSubtypeId(data.getDeviceSubType());
                            p.setBrandId(data.getCustomerId());
                            // Open-protocol devices are tagged VERSION_OPEN, and all others
                            // VERSION_HET.
                            p.setProtocolVersion(data.isOpenProtocol() ? PacketUtils.VERSION_OPEN : PacketUtils.VERSION_HET);
                            handleDevice(p);
                        }
                    }
                }
            }
        });

    }

    protected void startDiscover() throws Exception {
        dataInteractions.startDiscovery(AppDelegate.getAppContext());
    }

    protected void stopDiscover() throws Exception {
        dataInteractions.stopDiscovery(AppDelegate.getAppContext());
    }

    public abstract void handleDevice(DeviceProductBean bean);

    public void setSsidListener(OnDeviceRecvSsidListener onDeviceRecvSsidListener) {
        if (dataInteractions != null) {
            dataInteractions.setOnDeviceRecvSsidListener(onDeviceRecvSsidListener);
        }
    }

    public BindDataInteractions getDataInteractions() {
        return dataInteractions;
    }
}
