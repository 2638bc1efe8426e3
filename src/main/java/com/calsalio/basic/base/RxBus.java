/*
 * All events go through one serialized PublishSubject, wrapped as Event(name, value). Each
 * register call builds its own chain that filters by name and moves delivery to the main thread. A
 * subscriber sees only events posted after it registered. The keyed overload also files the
 * subscription in a map, so clear(key) ends all of one owner's subscriptions at once.
 */
package com.calsalio.basic.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 按事件名分发的事件总线。订阅者在主线程收到事件；注册时给出的类作为key，clear(key)一并退订
 */
public class RxBus {
    /**
     * Volatile for the double-checked creation below.
     */
    private static volatile RxBus instance;

    /**
     * Serialized, so post may be called from several threads at once.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private final Map<Class, List<Subscription>> subscriptions = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 事件名与内容
     */
    private static class Event {
        final String name;
        final Object value;

        Event(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public void post(String event, Object value) {
        bus.onNext(new Event(event, value));
    }

    /**
     * 订阅事件，返回的Subscription由调用者退订
     */
    public Subscription register(final String event, final Action1<Object> action) {
        return bus.ofType(Event.class)
                .filter(new Func1<Event, Boolean>() {
                    @Override
                    public Boolean call(Event e) {
                        // The registered name must not be null; a posted event with a null name
                        // matches nothing.
                        return event.equals(e.name);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Event>() {
                    @Override
                    public void call(Event e) {
                        action.call(e.value);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception thrown by action ends up here, and this subscription then
                        // stops receiving events.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 订阅事件并记在key下，clear(key)时退订
     */
    public Subscription register(String event, Action1<Object> action, Class key) {
        Subscription subscription = register(event, action);
        // The map has its own lock, since register and clear may run on different threads.
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(key);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(key, list);
            }
            list.add(subscription);
        }
        return subscription;
    }

    /**
     * 退订记在key下的所有事件
     */
    public void clear(Class key) {
        List<Subscription> list;
        synchronized (subscriptions) {
            // The list is removed under the lock and unsubscribed outside it. A subscription ended
            // on its own stays in its list until clear.
            list = subscriptions.remove(key);
        }
        if (list != null) {
            for (Subscription subscription : list) {
                subscription.unsubscribe();
            }
        }
    }
}
