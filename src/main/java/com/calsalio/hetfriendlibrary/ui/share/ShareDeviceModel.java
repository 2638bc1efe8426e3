/*
 * Builds the four device-sharing requests on FriendApi. Each one gets parameters from
 * HetParamsMerge for an HTTPS path with access token and timestamp. The two list queries are
 * unsigned, while delete and invite are signed. Each Observable is composed with
 * RxSchedulers.apply_io_main. Every method except getAuthDevices first calls setProgressMessage
 * with the activity and the request path. Delete passes a "deleting" string, and the others pass
 * an empty message.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import android.text.TextUtils;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.api.FriendApi;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.utils.HetFriendUtils;

import java.util.List;

import rx.Observable;

public class ShareDeviceModel extends BaseRetrofit<FriendApi> implements ShareDeviceConstract.Model {

    @Override
    public Observable<ApiResult<List<AuthDeviceBean>>> getAuthDevices(String friendId) {

        // No progress message is set here. The list screen already shows its refresh header during
        // this fetch.
        return api.getShareDevices("/v1/device/auth/getAuthFriendDevice", new HetParamsMerge()
                .add("friendId", friendId)
                .setPath("/v1/device/auth/getAuthFriendDevice")
                .isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<List<AuthDeviceBean>>>apply_io_main());
    }

    @Override
    public Observable<ApiResult> deleteAuthDevice(String deviceId, String userId) {
        setProgressMessage(activity, activity.getResources().getString(R.string.common_friend_deleting), "/v1/device/auth/del");
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.setPath("/v1/device/auth/del")
                .isHttps(true).sign(true).accessToken(true).timeStamp(true);
        hetParamsMerge.add("deviceId", deviceId);
        // An empty or null userId is left out. HetShareDeviceListActivity passes "", so only
        // deviceId is sent.
        if (!TextUtils.isEmpty(userId)) {
            hetParamsMerge.add("userId", userId);
        }
        return api.updateFriend("/v1/device/auth/del", hetParamsMerge
                .getParams()).compose(RxSchedulers.<ApiResult>apply_io_main());

    }

    /*
        获取未被共享的设备
     */
    @Override
    public Observable<ApiResult<List<AuthDeviceBean>>> getNotAuthDevices(String friendId) {
        setProgressMessage(activity, "", "/v1/device/auth/getNotAuthFriendDevice");
        return api.getShareDevices("/v1/device/auth/getNotAuthFriendDevice", new HetParamsMerge()
                .add("friendId", friendId)
                .setPath("/v1/device/auth/getNotAuthFriendDevice")
                .isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<List<AuthDeviceBean>>>apply_io_main());
    }

    /*
        邀请设备
     */
    @Override
    public Observable<ApiResult> inviteDevices(String[] arrInviteDevices, String friendId) {
        // The device ids are joined into one string by HetFriendUtils.arrayToString. The friend id
        // is sent under the "account" key, not "friendId".
        String devices = HetFriendUtils.arrayToString(arrInviteDevices);
        setProgressMessage(activity, "", "/v1/device/auth/multiInvite");
        return api.getShareDevices("/v1/device/auth/multiInvite", new HetParamsMerge()
                .add("deviceIds", devices)
                .add("account", friendId)
                .setPath("/v1/device/auth/multiInvite")
                .isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult>apply_io_main());
    }
}
