/*
 * Implements DeviceDetailContract.Model on the api service inherited from
 * BaseRetrofit<DeviceDetailApi>. It covers the same endpoints and parameter sets as DetailApi, but
 * each response is typed as an ApiResult wrapper and composed through an explicitly typed
 * RxSchedulers.io_main. Some calls register UI feedback with the base class before building the
 * request, keyed by the request path. The firmware check sets a progress message from a string
 * resource, and adding or deleting a room asks for a progress bar. Each other call just builds its
 * parameters and returns the composed Observable.
 */
package com.calsalio.device.logic.detail;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath;

import java.util.List;

import rx.Observable;

public class DeviceDetailModel extends BaseRetrofit<DeviceDetailApi> implements DeviceDetailContract.Model {


    @Override
    public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceId) {
        String path = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo" ;
        // Sends the fixed values "1.1" and "1" for version and appType; signing is off here and
        // for the room list, and on for every other call.
        return api.getDeviceInfo(path, new HetParamsMerge().add("deviceId", deviceId).add("version", "1.1").add("appType", "1").setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<DeviceBean>>io_main());
    }

    @Override
    public Observable<ApiResult> update(String deviceId,String deviceName,String roomId) {
        String path = "/" + AppDelegate.getHttpVersion() + "/device/update";
        // The name and room id are added without the empty checks the room methods apply.
        return api.update(path,new HetParamsMerge().add("deviceId", deviceId).add("deviceName",deviceName).add("roomId",roomId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> unbind(String deviceId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/unbind" ;
        return api.unbind(path,new HetParamsMerge().add("deviceId",deviceId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> unsharebind(String deviceId, String device) {
        String path = DeviceBizConfigPath.DeviceControl.DEL;
        // The path is a shared constant instead of being built from the HTTP version; only
        // deviceId is sent.
        return api.del(path, new HetParamsMerge().add("deviceId", deviceId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }



    @Override
    public Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(String deviceId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/check";
        // The progress message is registered before the Observable is built, keyed by the same
        // path string the request uses.
        setProgressMessage(null, AppDelegate.getAppContext().getString(R.string.check_mcu_version),path);
        return api.checkFirewareVerion(path,new HetParamsMerge().add("deviceId",deviceId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<FirmwareUpdateBean>>io_main());
    }

    @Override
    public Observable<ApiResult> confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirm";
        // The endpoint comes from the path, so the check-version service method carries the
        // confirm request here.
        return api.checkFirewareVerion(path,new HetParamsMerge().add("deviceId",deviceId)
                .add("deviceVersionType",deviceVersionType).add("deviceVersionId",deviceVersionId)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(String deviceId, String deviceVersionId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/progress";
        // Sends both ids every time; the response body is typed as FirewareUpdateProgressBean.
        return api.firewareUpdateProgress(path,new HetParamsMerge().add("deviceId",deviceId).add("deviceVersionId", deviceVersionId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<FirewareUpdateProgressBean>>io_main());
    }


    @Override
    public Observable<ApiResult> firewareConfirmSuccess(String deviceId, String deviceVersionId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirmSuccess";
        // Composes with untyped io_main, matching the raw ApiResult return type.
        return api.firewareConfirmSuccess(path,new HetParamsMerge().add("deviceId",deviceId).add("deviceVersionId",deviceVersionId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<ApiResult<List<RoomBean>>> getRoomList(String familyId,String houseId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/user/room/list";
        HetParamsMerge merge = new HetParamsMerge();
        // Empty ids are omitted, so any combination of family and house filters can be sent.
        if(!TextUtils.isEmpty(familyId)){
            merge.add("familyId",familyId);
        }
        if(!TextUtils.isEmpty(houseId)){
            merge.add("houseId",houseId);
        }
        return api.getRoomList(path,merge.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<List<RoomBean>>>io_main());
    }

    @Override
    public Observable<ApiResult<String>> addRoom(String roomName, String houseId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/user/room/add";
        // Asks the base class for a progress bar keyed by this path before the request is built;
        // deleteRoom does the same.
        needProgressBar(path);
        HetParamsMerge merge = new HetParamsMerge();
        if(!TextUtils.isEmpty(roomName)){
            merge.add("roomName",roomName);
        }
        if(!TextUtils.isEmpty(houseId)){
            merge.add("houseId",houseId);
        }
        return api.addRoom(path,merge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    @Override
    public Observable<ApiResult<String>> deleteRoom(String roomId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/user/room/delete";
        needProgressBar(path);
        HetParamsMerge merge = new HetParamsMerge();
        if(!TextUtils.isEmpty(roomId)){
            // An empty roomId is left out, and the request still goes to the delete endpoint.
            merge.add("roomId",roomId);
        }
        return api.deleteRoom(path,merge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<String>>io_main());
    }


}
