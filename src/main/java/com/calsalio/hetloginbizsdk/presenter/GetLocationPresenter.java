/*
 * Loads location data for a view: a lookup by ip returns one LocationBean, and a second request
 * returns the city list for a country id. Each request is registered with mRxManage and has a
 * result handler and an error handler, which feed separate view methods.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.location.GetLocationContract;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;

/**
 * Description: 获取城市列表Presenter</br>
 */
public class GetLocationPresenter extends GetLocationContract.Presenter{

    @Override
    public void onStart() {

    }

    @Override
    public void requestLocation(String tag, String ip) {
        mRxManage.add(mModel.getLocation(tag,ip).subscribe(this::onLocationResult, this::onLocationError));
    }

    private void onLocationResult(ApiResult<LocationBean> locationBeanApiResult) {
        // A result that is not ok is dropped silently, so the view gets neither showLocation nor
        // showLocationError.
        if (locationBeanApiResult.isOk()) {
            mView.showLocation(locationBeanApiResult.getData());
        }
    }

    private void onLocationError(Throwable e) {
        ApiException exception = (ApiException) e;
        mView.showLocationError(exception.getCode(), exception.getMessage());
    }

    // 获取国家城市列表

    @Override
    public void requestCountryCities(String tag, String countryId) {
        mRxManage.add(mModel.getCountryCities(tag,countryId).subscribe(this::onLocationListResult, this::onLocationListError));
    }

    private void onLocationListResult(ApiResult<List<CountryCityBean>> locationBeanApiResult) {
        // As with the single lookup, only ok results reach the view, and the list is passed on as
        // returned.
        if (locationBeanApiResult.isOk()) {
            mView.showCities(locationBeanApiResult.getData());
        }
    }

    private void onLocationListError(Throwable e) {
        ApiException exception = (ApiException) e;
        mView.showCitiesError(exception.getCode(), exception.getMessage());
    }
}
