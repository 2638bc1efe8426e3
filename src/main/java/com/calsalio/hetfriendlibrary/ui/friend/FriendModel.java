/*
 * Builds each friend request for the api held by BaseRetrofit. Each method picks an endpoint path
 * and collects parameters through HetParamsMerge with that path, HTTPS, an access token and a
 * timestamp. It then returns the api's Observable composed with RxSchedulers.apply_io_main. The
 * list request alone is unsigned and shows no progress message; the other four call
 * setProgressMessage with the inherited activity before building the request.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.api.FriendApi;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.bean.UserBean;

import java.util.List;

import rx.Observable;

public class FriendModel extends BaseRetrofit<FriendApi> implements FriendConstract.Model {


    /**
     * 获取好友列表
     */
    @Override
    public Observable<ApiResult<List<FriendBean>>> getFriendList() {
        String path = "/v1/friend/list";
        // listType is fixed to "2", and sign(false) leaves this request unsigned, unlike the other
        // four methods here.
        return api.getFriends(path, new HetParamsMerge()
                .add("listType", "2")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult> addFriend(String friendId) {
        String path = "/v1/friend/add";
        // Registers a progress message for this path with empty text; only deleteFriend supplies
        // visible text.
        setProgressMessage(activity, "",path);
        return api.addFriend(path, new HetParamsMerge()
                .add("friendId", friendId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult> deleteFriend(String friendId) {
        String path = "/v1/friend/delete";
        // The inherited activity is dereferenced here for its resources, so it must be set before
        // deleteFriend is called.
        setProgressMessage(activity,  activity.getResources().getString(R.string.common_friend_deleting), path);
        return api.removeFriend(path, new HetParamsMerge()
                .add("friendId", friendId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }


    @Override
    public Observable<ApiResult<UserBean>> getUserByAccount(String userName) {
        String path = "/v1/user/getUserByAccount";
        setProgressMessage(activity, "",path);
        // The lookup key is "account" whether the caller passes an email or a mobile number.
        return api.getUserInfo(path, new HetParamsMerge()
                .add("account", userName)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult> inviteFriend(String email) {
        String path = "/v1/friend/invite";
        setProgressMessage(activity, "",path);
        // The invite goes through api.updateUserInfo, sending the email under the same "account"
        // key that getUserByAccount uses.
        return api.updateUserInfo(path, new HetParamsMerge()
                .add("account", email)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }
}
