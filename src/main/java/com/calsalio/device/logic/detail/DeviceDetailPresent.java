/*
 * Presenter for the device detail screen that sends each device, room and firmware request through
 * the model and turns the replies into events or upgrade callbacks. Plain queries and edits post
 * their payload under a string key on mRxManage when the reply passes its check, and only print
 * errors. Firmware work goes through a module factory chosen by initUiUpgrade, which has to run
 * before startDeviceUpgrade. That factory and the replies of confirmUpdate, firewareUpdateProgress
 * and firewareConfirmSuccess all report to the same deviceUpgrade callback, and every subscription
 * is added to mRxManage.
 */
package com.calsalio.device.logic.detail;

import android.content.Context;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import java.util.List;

import rx.functions.Action1;

/**
 * <p><b>description</b>
 * <pre>
 * 详情
 * Presenter
 * </pre>
 */
public class DeviceDetailPresent extends DeviceDetailContract.Presenter {

    /**
     * Static, so one factory is shared by every instance of this presenter and the latest
     * initUiUpgrade call replaces it; stopUpgrade releases it but leaves the field set.
     */
    private static IModuleUpgradeFactory moduleUpgradeFactory;


    @Override
    public void getDeviceInfo(String deviceId) {
        // Posts the device under GETDEVICEINFO only when both the reply and its data exist; a null
        // reply or null data posts nothing and shows nothing.
        mRxManage.add(mModel.getDeviceInfo(deviceId).subscribe(new Action1<ApiResult<DeviceBean>>() {
            @Override
            public void call(ApiResult<DeviceBean> result) {
                if (result != null && result.getData() != null) {
                    mRxManage.post("GETDEVICEINFO", result.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void unbind(String deviceId) {
        // A code of 0 marks success; any other code, a null reply or an error leaves the view
        // without a tip.
        mRxManage.add(mModel.unbind(deviceId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                if (result != null && result.getCode() == 0) {
                    // Posts under the same unbind key that unsharebind uses, so one listener
                    // handles both kinds of removal.
                    mRxManage.post("unbind", result.getData());
                    mView.tips("解除成功");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void unsharebind(String deviceId, String userId) {
        // Same flow as unbind, with the extra userId sent to the model.
        mRxManage.add(mModel.unsharebind(deviceId, userId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                if (result != null && result.getCode() == 0) {
                    mRxManage.post("unbind", result.getData());
                    mView.tips("解除成功");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        }));
    }

    @Override
    public void update(String deviceId, String deviceName, String roomId) {
        mRxManage.add(mModel.update(deviceId, deviceName, roomId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                if (result != null && result.getCode() == 0) {
                    // Posts the result code, which is always 0 at this point, rather than the
                    // reply data, so listeners learn only that the edit succeeded.
                    mRxManage.post("UPDATEDEVICE", result.getCode());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void checkFirewareVerion(String deviceId) {
        // Posts the firmware info under CHECKFIREWAREVERION; the bean is of the type
        // startDeviceUpgrade takes.
        mRxManage.add(mModel.checkFirewareVerion(deviceId).subscribe(new Action1<ApiResult<FirmwareUpdateBean>>() {

            @Override
            public void call(ApiResult<FirmwareUpdateBean> result) {
                if (result != null && result.getData() != null) {
                    mRxManage.post("CHECKFIREWAREVERION", result.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId) {
        mRxManage.add(mModel.confirmUpdate(deviceId, deviceVersionType, deviceVersionId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                // Only failure is reported here: a code of 0 does nothing, and progress and
                // success arrive later through firewareUpdateProgress and firewareConfirmSuccess.
                if (result == null || result.getCode() != 0) {
                    if (deviceUpgrade != null) {
                        deviceUpgrade.upgradeFailed(new Exception("result error"));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
                // A thrown error, unlike a bad code, also shows its message to the user before
                // failing the upgrade.
                mView.tips(e.getMessage());
                if (deviceUpgrade != null) {
                    deviceUpgrade.upgradeFailed(e);
                }
            }

        }));
    }

    @Override
    public void firewareUpdateProgress(String deviceId, String deviceVersionId) {
        mRxManage.add(mModel.firewareUpdateProgress(deviceId, deviceVersionId).subscribe(new Action1<ApiResult<FirewareUpdateProgressBean>>() {
            @Override
            public void call(ApiResult<FirewareUpdateProgressBean> result) {
                if (result != null && result.getData() != null) {
                    if (deviceUpgrade != null) {
                        // Passes the raw progress value on; null replies, null data and errors are
                        // ignored, so a failed poll does not fail the upgrade.
                        deviceUpgrade.upgradeProgress(result.getData().getProgress());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void firewareConfirmSuccess(String deviceId, String deviceVersionId) {
        mRxManage.add(mModel.firewareConfirmSuccess(deviceId, deviceVersionId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                // Success is judged by non-null data, not by the code; a null reply or null data
                // fails the upgrade.
                if (result != null && result.getData() != null) {
                    if (deviceUpgrade != null) {
                        deviceUpgrade.upgradeSuccess();
                    }
                } else {
                    if (deviceUpgrade != null) {
                        deviceUpgrade.upgradeFailed(new Exception("result error"));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
                mView.tips(e.getMessage());
                if (deviceUpgrade != null) {
                    deviceUpgrade.upgradeFailed(e);
                }
            }

        }));
    }

    @Override
    public void getRoomList(String familyId, String houseId) {
        mRxManage.add(mModel.getRoomList(familyId, houseId).subscribe(new Action1<ApiResult<List<RoomBean>>>() {

            @Override
            public void call(ApiResult<List<RoomBean>> result) {
                if (result != null && result.getData() != null) {
                    // Posts the room list under GETROOMLIST as returned, so an empty list is
                    // posted too.
                    mRxManage.post("GETROOMLIST", result.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void addRoom(String roomName, String houseId) {
        mRxManage.add(mModel.addRoom(roomName, houseId).subscribe(new Action1<ApiResult<String>>() {

            @Override
            public void call(ApiResult<String> result) {
                // addRoom and deleteRoom check the code, not the data, so the data they post may
                // be null.
                if (result != null && result.getCode() == 0) {
                    mRxManage.post("ADDROOM", result.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    @Override
    public void deleteRoom(String id) {
        mRxManage.add(mModel.deleteRoom(id).subscribe(new Action1<ApiResult<String>>() {

            @Override
            public void call(ApiResult<String> result) {
                if (result != null && result.getCode() == 0) {
                    mRxManage.post("DELETEROOM", result.getData());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }

        }));
    }

    /**
     * Looks up the factory registered for the category and gives it the callback and this
     * presenter. Throws when the callback is null. Also throws when no factory is registered for
     * moduleId, and the shared field is then left null.
     */
    public void initUiUpgrade(Context context, IDeviceUpgrade callback, int moduleId) throws Exception {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        // Set before the factory lookup, so when no factory is found the exception is thrown but
        // the callback stays in place for the network replies above.
        deviceUpgrade = callback;
        // DeviceUpgradeManager also records this lookup as its current module.
        moduleUpgradeFactory = DeviceUpgradeManager.getInstance().getModule(moduleId);
        if (moduleUpgradeFactory == null) {
            throw new IllegalArgumentException("moduleUpgradeFactory is null.");
        }
        // The factory gets this presenter so it can reach the presenter's model.
        moduleUpgradeFactory.initUiUpgrade(context, callback, this);
    }

    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firewareUpdateBean) throws Exception {
        if (deviceBean == null) {
            throw new IllegalArgumentException("deviceBean is null.");
        }
        // Cases: factory set delegates even when firewareUpdateBean is null, leaving the factory
        // to handle it; factory null with a bean throws for the factory; both null throws for the
        // bean.
        if (moduleUpgradeFactory != null || firewareUpdateBean != null) {
            if (moduleUpgradeFactory == null) {
                throw new IllegalArgumentException("moduleUpgradeFactory is null.");
            }
            moduleUpgradeFactory.startDeviceUpgrade(deviceBean, firewareUpdateBean);
        } else {
            throw new IllegalArgumentException("firewareUpdateBean is null.");
        }
    }

    /**
     * 释放资源
     */
    public void stopUpgrade() {
        // Does nothing when initUiUpgrade never found a factory.
        if (moduleUpgradeFactory != null) {
            moduleUpgradeFactory.release();
        }
    }

}
