/*
 * Model contract for fetching an SDK version from an app sign. H5VersionSdkModel implements it.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;

import rx.Observable;

public interface H5VersionSdkContract {
    interface Model extends BaseModel {
        Observable<ApiResult<H5DeviceSdkBean>> getSdkVersion(String appSign);
    }
}
