/*
 * Turns system connectivity-change broadcasts into an RxJava Observable of whether the device is
 * on a connected Wi-Fi network. Subscribing registers a BroadcastReceiver on the held activity,
 * and each broadcast emits a fresh Wi-Fi check. Unsubscribing unregisters the receiver on the main
 * thread. The activity is held weakly, so both subscribing and unsubscribing need it to still be
 * reachable.
 */
package com.calsalio.bind.logic.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calsalio.log.Logc;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RxBroadcastReceiver implements Observable.OnSubscribe<Boolean> {
    private WeakReference<Activity> activityRef;

    public RxBroadcastReceiver(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static Observable<Boolean> observeConnectivity(Activity activity) {

        // share() lets all subscribers use one registered receiver: it registers on the first
        // subscription and unregisters when the last subscriber leaves.
        return Observable.create(new RxBroadcastReceiver(activity)).share();
    }

    @Override
    public void call(Subscriber subscriber) {
        subscribe(subscriber);
    }

    /**
     * Wraps action in a Subscription that runs it on the main thread. It runs directly when
     * unsubscribe happens there; otherwise it is posted to a one-shot main-thread worker, which is
     * released after running.
     */
    private static Subscription mainThreadSubscription(final Action0 action) {
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    action.call();
                } else {
                    final Scheduler.Worker worker = AndroidSchedulers.mainThread().createWorker();
                    worker.schedule(new Action0() {
                        @Override
                        public void call() {
                            action.call();
                            worker.unsubscribe();
                        }
                    });
                }
            }
        });
    }

    public void subscribe(Subscriber<? super Boolean> subscriber) {

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The value comes from querying ConnectivityManager at that moment, not from the
                // intent extras.
                subscriber.onNext(isWifiConnected());
            }
        };
        Logc.i("uu== ###### RxBroadcastReceiver.registerReceiver " + activityRef.get().isFinishing());

        activityRef.get().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Tying unregistration to the subscriber makes it run whenever the subscriber
        // unsubscribes.
        subscriber.add(mainThreadSubscription(new Action0() {
            @Override
            public void call() {
                Logc.i("uu== ###### RxBroadcastReceiver.unregisterReceiver");
                activityRef.get().unregisterReceiver(receiver);
            }
        }));

    }

    private Boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Every condition must hold, so a connected mobile network, for example, gives false.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
