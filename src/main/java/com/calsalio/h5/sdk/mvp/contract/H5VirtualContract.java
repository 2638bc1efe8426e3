/*
 * Model contract for fetching a virtual version from an app sign. H5VersionModel implements it.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;

import rx.Observable;

public interface H5VirtualContract {
    interface Model extends BaseModel {
        Observable<ApiResult<H5VirtualBean>> getVirtualVersion(String appSign);
    }
}
