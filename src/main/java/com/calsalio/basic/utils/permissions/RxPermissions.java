/*
 * Requests runtime permissions as an Observable of one Boolean. Permissions that are already
 * granted complete at once with true. Otherwise only the missing ones go to PermissionActivity,
 * whose result comes back through onResult and is pushed into the pending subject. One request
 * runs at a time, and a later caller waits for it to finish and then checks again.
 */
package com.calsalio.basic.utils.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

/**
 * 运行时权限：已全部授予时立即给出true，否则打开PermissionActivity申请，结果为是否全部授予
 */
public class RxPermissions {
    /**
     * Process-wide instance that keeps the application context of the first caller.
     */
    private static RxPermissions instance;
    private final Context context;
    private PublishSubject<Boolean> pending;

    private RxPermissions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RxPermissions getInstance(Context context) {
        if (instance == null) {
            instance = new RxPermissions(context);
        }
        return instance;
    }

    public boolean isGranted(String permission) {
        // Below Android M every check passes, so request returns true at once and never starts
        // PermissionActivity.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        // While a request is open, the new one waits for the pending subject to complete, ignoring
        // its value, and then reruns request with the full list, so permissions granted in the
        // meantime are checked again.
        if (pending != null) {
            final String[] requested = permissions;
            return pending.ignoreElements().concatWith(Observable.defer(new Func0<Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call() {
                    return request(requested);
                }
            }));
        }
        pending = PublishSubject.create();
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        context.startActivity(intent);
        return pending;
    }

    /**
     * PermissionActivity交回申请结果
     */
    synchronized void onResult(int[] grantResults) {
        // An empty array counts as denied; otherwise a single denial fails the whole request, so
        // [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (pending != null) {
            // pending is cleared before emitting, so a subscriber that calls request again starts
            // a fresh request instead of chaining onto this finished subject.
            PublishSubject<Boolean> subject = pending;
            pending = null;
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
