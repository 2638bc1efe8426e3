/*
 * Tracks subscriptions made on RxBus so they can be cancelled later, in two groups. Subscriptions
 * from register are kept in a map by event name, and unregister cancels them per name.
 * Subscriptions from on or add are kept in one CompositeSubscription. clear cancels both groups.
 * The map is guarded by its own lock and the composite by the instance lock, so the two groups can
 * be used from different threads independently.
 */
package com.calsalio.basic.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 管理RxBus上的订阅：register的订阅按事件名记下，unregister(事件名)退订；on和add的订阅由clear退订
 */
public class RxManage {
    private static volatile RxManage instance;

    /**
     * Several register calls for one event name add to the same list, and unregister cancels them
     * all together.
     */
    private final Map<String, List<Subscription>> events = new HashMap<>();
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public RxManage() {
    }

    public static RxManage getInstance() {
        if (instance == null) {
            synchronized (RxManage.class) {
                if (instance == null) {
                    instance = new RxManage();
                }
            }
        }
        return instance;
    }

    public void post(String event, Object value) {
        RxBus.getInstance().post(event, value);
    }

    public void register(String event, Action1<Object> action) {
        Subscription subscription = RxBus.getInstance().register(event, action);
        synchronized (events) {
            List<Subscription> list = events.get(event);
            if (list == null) {
                list = new ArrayList<>();
                events.put(event, list);
            }
            list.add(subscription);
        }
    }

    public void on(String event, Action1<Object> action) {
        add(RxBus.getInstance().register(event, action));
    }

    public void unregister(String event) {
        List<Subscription> list;
        // The list is removed under the lock and cancelled outside it, so unsubscribe work never
        // runs while the map is locked.
        synchronized (events) {
            list = events.remove(event);
        }
        if (list != null) {
            for (Subscription subscription : list) {
                subscription.unsubscribe();
            }
        }
    }

    public synchronized void add(Subscription subscription) {
        // Once clear has unsubscribed the composite, anything added to it would be unsubscribed at
        // once, so a fresh composite is made first.
        if (compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /**
     * 退订全部
     */
    public void clear() {
        synchronized (this) {
            compositeSubscription.unsubscribe();
        }
        List<String> names;
        synchronized (events) {
            names = new ArrayList<>(events.keySet());
        }
        for (String name : names) {
            unregister(name);
        }
    }
}
