/*
 * Initializes the login SDK and stores user-agreement strings in shared preferences. init gives
 * the HetLoginSDKContext singleton a context and registers HetUserInfoBean with AppDelegate. The
 * two setters each write a value only when it is non-empty, so passing null or "" keeps whatever
 * value was stored before under that key.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

public class HetLoginSDKDelegate {

    /**
     * sdk初始化，注册相关信息
     *
     * @param context
     */
    public static void init(Context context) {
        Context cxt = context;
        // An Activity is replaced by its application context, so the long-lived singleton holds
        // the application context instead of the screen.
        if (context instanceof Activity) {
            cxt = context.getApplicationContext();
        }
        HetLoginSDKContext.getInstance().setContext(cxt);
        registerModels();
    }

    private static void registerModels() {
        AppDelegate.addModelClass(HetUserInfoBean.class);
    }


    /**
     * Name and company are stored independently: setUserAgreementInfo(ctx, "", "X") updates only
     * the company key.
     */
    public static void setUserAgreementInfo(Context context, String name, String company) {
        if (!TextUtils.isEmpty(name)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_NAME", name);
        }
        if (!TextUtils.isEmpty(company)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_COMPANY", company);
        }
    }

    /**
     * 设置用户协议标题和链接
     *
     * @param title
     * @param url
     */
    public static void setUserAgreementTitleUrl(Context context, String title, String url) {
        if (!TextUtils.isEmpty(title)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_TITLE", title);
        }
        if (!TextUtils.isEmpty(url)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_URL", url);
        }
    }
}
