package com.calsalio.udp.core.observer;

import com.calsalio.udp.wifi.model.PacketModel;

/**
 * Receives every packet the UDP service reads from a device.
 */
public interface IObserver {

    void receive(PacketModel packetModel);
}
