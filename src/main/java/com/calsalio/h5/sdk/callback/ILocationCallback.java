/*
 * Success delivers a filled UserLocationBean; failure delivers json text instead.
 */
package com.calsalio.h5.sdk.callback;

import com.calsalio.h5.sdk.bean.UserLocationBean;

/**
 * 定位结果
 */
public interface ILocationCallback {
    void onSucess(UserLocationBean locationBean);

    void onFailed(String json);
}
