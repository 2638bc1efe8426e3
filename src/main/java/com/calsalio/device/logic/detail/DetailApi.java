/*
 * Gives singleton access to the device-detail HTTP endpoints: device info, name and room update,
 * unbinding, the firmware upgrade steps of check, confirm, progress and success, and room list,
 * add and delete. Each method builds a path from AppDelegate.getHttpVersion() or takes it from a
 * constant. It collects parameters in HetParamsMerge together with flags for HTTPS, signing,
 * access token and timestamp, then calls the matching Retrofit method and composes the result with
 * an RxSchedulers transformer. Callers obtain it through getApi, which also rebuilds the Retrofit
 * service on every call.
 */
package com.calsalio.device.logic.detail;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath;

import java.util.List;

import rx.Observable;

public class DetailApi {
    /**
     * Lazily created in getApi; not volatile, unlike the manager singleton.
     */
    private static DetailApi api ;
    private DeviceDetailApi apiService ;

    /**
     * Builds the Retrofit service for DeviceDetailApi, tagged with this class's name.
     */
    private void createapi(){
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(DeviceDetailApi.class);
    }

    public static DetailApi getApi(){
        if(api == null){
            synchronized (DetailApi.class){

                if(api == null){
                    api = new DetailApi() ;
                }
            }
        }
        // Runs on every getApi call, not only the first, so apiService is replaced each time and
        // every holder of the singleton shares the newest service.
        api.createapi();
        return api ;
    }

    public Observable<DeviceBean> getDeviceInfo(String deviceId) {
        String path = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo" ;
        // Sends the fixed values "1.1" and "1" for version and appType, and, like getRoomList,
        // turns signing off while the other calls sign.
        return apiService.getDeviceInfo(path, new HetParamsMerge().add("deviceId", deviceId).add("version", "1.1").add("appType", "1").setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<String> update(String deviceId,String deviceName,String roomId) {
        String path = "/" + AppDelegate.getHttpVersion() + "/device/update";
        // Adds all three values without the empty checks the room methods use.
        return apiService.update(path,new HetParamsMerge().add("deviceId", deviceId).add("deviceName",deviceName).add("roomId",roomId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<String> unbind(String deviceId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/unbind" ;
        return apiService.unbind(path,new HetParamsMerge().add("deviceId",deviceId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<String> unsharebind(String deviceId, String device) {
        // The path comes from a constant rather than from the HTTP version, and only deviceId is
        // sent.
        String path = DeviceBizConfigPath.DeviceControl.DEL;
        return apiService.del(path, new HetParamsMerge().add("deviceId", deviceId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }



    public Observable<FirmwareUpdateBean> checkFirewareVerion(String deviceId){
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/check";
        return apiService.checkFirewareVerion(path,new HetParamsMerge().add("deviceId",deviceId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * Same endpoint as the single-argument check, but also sends platformType under the key
     * "version".
     */
    public Observable<FirmwareUpdateBean> checkFirewareVerion(String deviceId,String platformType){
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/check";
        return apiService.checkFirewareVerion(path,new HetParamsMerge()
                .add("deviceId",deviceId).add("version",platformType)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<ApiResult> confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirm";
        // The endpoint is chosen by the path argument, so the check-version service method is
        // reused here with the confirm path; it composes with io_main instead of _io_main.
        return apiService.checkFirewareVerion(path,new HetParamsMerge().add("deviceId",deviceId)
                .add("deviceVersionType",deviceVersionType).add("deviceVersionId",deviceVersionId)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers.io_main());
    }

    public Observable<FirewareUpdateProgressBean> firewareUpdateProgress(String deviceId, String deviceVersionId){
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/progress";
        return apiService.firewareUpdateProgress(path,new HetParamsMerge().add("deviceId",deviceId).add("deviceVersionId", deviceVersionId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<String> firewareConfirmSuccess(String deviceId, String deviceVersionId) {
        String path ="/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirmSuccess";
        return apiService.firewareConfirmSuccess(path,new HetParamsMerge().add("deviceId",deviceId).add("deviceVersionId",deviceVersionId).setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<List<RoomBean>> getRoomList(String familyId,String houseId){
        String path ="/" + AppDelegate.getHttpVersion() + "/user/room/list";
        HetParamsMerge merge = new HetParamsMerge();
        // Empty ids are left out, so the request can carry either id, both or neither.
        if(!TextUtils.isEmpty(familyId)){
            merge.add("familyId",familyId);
        }
        if(!TextUtils.isEmpty(houseId)){
            merge.add("houseId",houseId);
        }
        return apiService.getRoomList(path,merge.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<String> addRoom(String roomName, String houseId){

        String path ="/" + AppDelegate.getHttpVersion() + "/user/room/add";
        HetParamsMerge merge = new HetParamsMerge();
        if(!TextUtils.isEmpty(roomName)){
            merge.add("roomName",roomName);
        }
        if(!TextUtils.isEmpty(houseId)){
            merge.add("houseId",houseId);
        }
        // The room name and house id are each added only when non-empty; the request is signed.
        return apiService.addRoom(path,merge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }

    public Observable<String> deleteRoom(String roomId){
        String path ="/" + AppDelegate.getHttpVersion() + "/user/room/delete";
        HetParamsMerge merge = new HetParamsMerge();
        if(!TextUtils.isEmpty(roomId)){
            merge.add("roomId",roomId);
        }
        // With an empty roomId the request is still sent, just without that parameter.
        return apiService.deleteRoom(path,merge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }


}
