/*
 * MVP contract for the device detail screen. The Model returns Observables of ApiResult. The
 * abstract Presenter exposes void counterparts of the same operations and is tied to Model and
 * View through BasePresenter. The View only receives short text tips. Firmware steps are linked by
 * id: checkFirewareVerion yields the deviceVersionId that confirmUpdate, firewareUpdateProgress
 * and firewareConfirmSuccess take, and the presenter reports upgrade progress through its
 * IDeviceUpgrade field.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;

import java.util.List;

import rx.Observable;

/**
 * 设备详情MVP：设备信息、改名/房间、解绑、固件升级、房间管理
 */
public interface DeviceDetailContract {

    interface Model extends BaseModel {
        Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceId);

        /**
         * Write operations return a raw ApiResult with no payload type.
         */
        Observable<ApiResult> update(String deviceId, String deviceName, String roomId);

        Observable<ApiResult> unbind(String deviceId);

        Observable<ApiResult> unsharebind(String deviceId, String device);

        Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(String deviceId);

        Observable<ApiResult> confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId);

        Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(String deviceId, String deviceVersionId);

        Observable<ApiResult> firewareConfirmSuccess(String deviceId, String deviceVersionId);

        /**
         * Rooms are fetched by family and house together.
         */
        Observable<ApiResult<List<RoomBean>>> getRoomList(String familyId, String houseId);

        Observable<ApiResult<String>> addRoom(String roomName, String houseId);

        Observable<ApiResult<String>> deleteRoom(String roomId);
    }

    interface View extends BaseView {
        void tips(String msg);
    }

    /**
     * Every method returns void, so its outcome has to travel through the view or the
     * deviceUpgrade field.
     */
    abstract class Presenter extends BasePresenter<Model, View> {
        /**
         * 升级进度回调
         */
        protected IDeviceUpgrade deviceUpgrade;

        public abstract void getDeviceInfo(String deviceId);

        public abstract void unbind(String deviceId);

        public abstract void unsharebind(String deviceId, String userId);

        public abstract void update(String deviceId, String deviceName, String roomId);

        public abstract void checkFirewareVerion(String deviceId);

        public abstract void confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId);

        public abstract void firewareUpdateProgress(String deviceId, String deviceVersionId);

        public abstract void firewareConfirmSuccess(String deviceId, String deviceVersionId);

        public abstract void getRoomList(String familyId, String houseId);

        public abstract void addRoom(String roomName, String houseId);

        public abstract void deleteRoom(String id);
    }
}
