/*
 * Model contract for fetching a plug version from product id, device id and current version.
 * H5VersionPlugModel implements it.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;

import rx.Observable;

public interface H5VersionPlugContract {
    interface Model extends BaseModel {
        Observable<ApiResult<H5DevicePlugBean>> getPlugVersion(String productId, String deviceId, String curVersion);
    }
}
