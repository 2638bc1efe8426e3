/*
 * Each activity joins ActivityManager in onCreate and leaves it in onDestroy. Between the two it
 * listens on RxBus for the "loginout" event and hands it to onLoginoutListener on the main thread.
 * Subclasses override that hook; the other methods are shortcuts for toasts, starting activities
 * and typed view lookup.
 */
package com.calsalio.basic.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 所有界面的基类：登记到ActivityManager，提示，打开和关闭界面；
 * 登录失效("loginout"事件)时调用onLoginoutListener
 */
public class HetBaseActivity extends AppCompatActivity {
    protected Context mContext;
    private Subscription loginoutSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityManager.getInstance().addActivity(this);
        // The subscription is kept so onDestroy can end it; otherwise a destroyed activity would
        // still receive the event.
        loginoutSubscription = RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A null value stays null; anything else is passed as its toString.
                onLoginoutListener(o == null ? null : o.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginoutSubscription != null) {
            loginoutSubscription.unsubscribe();
        }
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * 登录失效时调用，msg为服务器的提示
     */
    protected void onLoginoutListener(String msg) {
    }

    public void tips(String msg) {
        ToastUtil.showShortToast(this, msg);
    }

    public void closeActivity() {
        finish();
    }

    public void jumpToTarget(Class<?> cls) {
        jumpToTarget(cls, null);
    }

    public void jumpToTarget(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** 查找本界面的控件 */
    public <V extends View> V findView(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (V) findViewById(id);
    }

    /** 查找parent中的控件 */
    public <V extends View> V findView(View parent, int id) {
        return (V) parent.findViewById(id);
    }
}
