/*
 * Declares the model-view-presenter contract for the location requests. Model returns Observables
 * of ApiResult for the location lookup and the city list, and GetLocationApi implements it. View
 * has one success callback and one error callback for each request, and each error callback takes
 * an int code and a tag. Presenter is an abstract BasePresenter over Model and View with one
 * request method per model call.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;

import rx.Observable;

public interface GetLocationContract {

    interface Model extends BaseModel {
        
    	Observable<ApiResult<LocationBean>> getLocation(String tag,
                                                        String ip);
    	
    	Observable<ApiResult<List<CountryCityBean>>> getCountryCities(String tag,
    			String ctryId);
    }

    interface View extends BaseView {
        void showLocation(LocationBean reasonBean);

        void showLocationError(int code, String tag);
        
        void showCities(List<CountryCityBean> cityList);
        
        void showCitiesError(int code, String tag);
    }

    abstract class Presenter extends BasePresenter<Model, View> {
        public abstract void requestLocation(String tag,
                                             String ip);
        public abstract void requestCountryCities(String tag,
                String ctryId);
        /**
         * onStart has an empty body here, so concrete presenters only have to supply the two
         * request methods.
         */
        @Override
        public void onStart() {
        }
    }

}
