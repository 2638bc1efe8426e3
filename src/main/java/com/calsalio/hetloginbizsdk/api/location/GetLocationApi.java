/*
 * Fetches a location result and a country's city list through the inherited api field. Each method
 * builds its endpoint path from AppDelegate.getHttpVersion(), passes the tag and path to
 * setProgressMessage, and collects the parameters and flags in a HetParamsMerge. It then sends a
 * GET with the merged map as the query and composes the Observable with
 * RxSchedulers.apply_io_main(). Nothing is sent until the caller subscribes.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;

import rx.Observable;

public class GetLocationApi extends BaseRetrofit<GetLocationService> implements GetLocationContract.Model {

    @Override
    public Observable<ApiResult<LocationBean>> getLocation(String tag, String ipaddr) {
    	// 接口路径
        String path = "/" + AppDelegate.getHttpVersion() + "/web/env/location/get";
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // The ipaddr argument is sent under the "city" key. This request chains isHttps(false) and
        // then forceHttp(), while getCountryCities uses isHttps(true) and never calls forceHttp().
        paramsMerge.add("city", ipaddr)
                .setPath(path)
                .isHttps(false)
                .accessToken(true)
                .forceHttp()
                .timeStamp(true)
                .sign(false);

        return api.getLocation(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<LocationBean>>apply_io_main());
    }
    
    @Override
    public Observable<ApiResult<List<CountryCityBean>>> getCountryCities(String tag, String countryId) {
    	// 接口路径
    	String path = "/" + AppDelegate.getHttpVersion() + "/app/clife/env/provincialCascade/all";
    	setProgressMessage(activity, tag, path);
    	HetParamsMerge paramsMerge = new HetParamsMerge();
    	paramsMerge.add("countryId", countryId)
    			.setPath(path)
    			.isHttps(true)
    			.accessToken(true)
    			.timeStamp(true)
    			.sign(false);
    	return api.getCountryCities(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<List<CountryCityBean>>>apply_io_main());
    }
}
