package com.calsalio.udp.core.observer;

import com.calsalio.udp.wifi.model.PacketModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of the UDP service; each packet read from a device goes to all of them.
 */
public class Observable {

    private static final List<IObserver> observers = new CopyOnWriteArrayList<>();

    public static void addObserver(IObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    public static void notifyObservers(PacketModel packetModel) {
        for (IObserver observer : observers) {
            observer.receive(packetModel);
        }
    }
}
