/*
 * Presenter that subscribes to each model Observable, hands the Subscription to mRxManage and
 * routes the outcome to the view under a fixed tag per operation. A result with a nonzero code is
 * logged and sent to showError with the server message, and code 0 goes to showResult. After a
 * successful add or invite, an event is also posted on mRxManage. Stream errors also reach
 * showError; for add and invite, the error is cast to ApiException so that known codes can get
 * localized text.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.log.Logc;

import java.util.List;

/**
 * 好友管理
 */

public class FriendPersenter extends FriendConstract.Presenter {

    @Override
    public void onStart() {
    }

    @Override
    public void getFriendList() {
        // mModel already composes apply_io_main onto each Observable, so nothing here changes
        // threads before the callbacks touch mView.
        mRxManage.add(mModel.getFriendList()
                .subscribe(
                                result -> onFriendListLoaded(result)
                                , (Throwable e) -> onFriendListError(e)
                )
        );

    }


    private void onFriendListLoaded(ApiResult result) {
        // A nonzero code counts as failure. For the list, the failure is logged and passed to the
        // view through showError.
        if (result.getCode() != 0) {
            Logc.e("getFriendList e =" + result.getMsg());
            mView.showError(1004, result.getMsg());
        } else {
            // The raw ApiResult drops the generic type, so data is cast back to the list type that
            // the model declares.
            List<FriendBean> lsitData = (List<FriendBean>) result.getData();
            mView.showResult(1004, lsitData, 0);
        }
    }

    final void onFriendListError(Throwable e) {
        Logc.e("getFriendList e =" + e.getMessage());
        mView.showError(1004, e.getMessage());
    }

    @Override
    public void addFriend(String friendId) {
        mRxManage.add(mModel.addFriend(friendId)
                        .subscribe(
                                result -> onAddFriendResult(result)
                                , (Throwable e) -> onAddFriendError(e)
                        )
        );

    }

    private void onAddFriendResult(ApiResult result) {
        if (result.getCode() != 0) {
            Logc.e("addFriend e =" + result.getMsg());
            mView.showError(1008, result.getMsg());
        } else {
            mView.showResult(1008, null, 0);
            // Besides the view callback, the success is broadcast under this event name with a
            // null payload for any other listener.
            mRxManage.post("het_friend_add_friend_success", null);
        }
    }

    private void onAddFriendError(Throwable e) {
        Logc.e("addFriend e =" + e.getMessage());
        // The cast assumes every error on this path is an ApiException; for the two codes below,
        // its message field is replaced with localized text before it is shown.
        ApiException exception = (ApiException) e;
        // 100022100: cannot add yourself; 100021007: already invited
        if (exception.getCode() == 100022100) {
            exception.message=getActivity().getResources().getString(R.string.common_message_not_add_yourself);
        } else if(exception.getCode() == 100021007) {
            exception.message=getActivity().getResources().getString(R.string.common_message_has_been_invited);
        }
        mView.showError(1008, exception.getMessage());
    }


    @Override
    public void deleteFriend(String friendId,final int position) {
        // position is captured by the lambda and passed to the view only on success, so the view
        // knows which row was removed.
        mRxManage.add(mModel.deleteFriend(friendId)
                .subscribe( result ->
                                onDeleteFriendResult(position, result)
                        , (Throwable e) -> onDeleteFriendError(e)
                )
        );

    }


    private void onDeleteFriendResult(int postion, ApiResult result) {
        if (result.getCode() != 0) {
            Logc.e("deleteFriend e =" + result.getMsg());
            mView.showError(1006, result.getMsg());
        } else {
            mView.showResult(1006, null, postion);
        }
    }

    private void onDeleteFriendError(Throwable e) {
        Logc.e("deleteFriend e =" + e.getMessage());
        mView.showError(1006, e.getMessage());
    }

    @Override
    public void getUserByAccount(String account) {
        mRxManage.add(mModel.getUserByAccount(account)
                .subscribe(
                                result -> onUserResult(result)
                                , (Throwable e) -> onUserError(e)
                )
        );

    }

    private void onUserResult(ApiResult result) {
        if (result.getCode() != 0) {
            Logc.e("getUserByAccount e =" + result.getMsg());
            mView.showError(1010, result.getMsg());
        } else {
            // The data is passed untyped; HetFriendAddActivity casts it to UserBean and treats
            // null as a user that does not exist.
            mView.showResult(1010, result.getData(), 0);
        }
    }

    private void onUserError(Throwable e) {
        Logc.e("getUserByAccount e =" + e.getMessage());
        mView.showError(1010, e.getMessage());
    }


    @Override
    public void inviteFriend(String email) {
        mRxManage.add(mModel.inviteFriend(email)
                .subscribe(
                                result -> onInviteResult(result)
                                , (Throwable e) -> onInviteError(e)
                )
        );

    }

    private void onInviteResult(ApiResult result) {
        if (result.getCode() != 0) {
            Logc.e("inviteFriend e =" + result.getMsg());
            mView.showError(1012, result.getMsg());
        } else {
            mView.showResult(1012, null, 0);
            // As with add, a successful invite is also posted as an event with a null payload.
            mRxManage.post("het_friend_invite_friend_success", null);
        }
    }

    private void onInviteError(Throwable e) {
        Logc.e("inviteFriend e =" + e.getMessage());
        // Only the already-invited code is replaced with localized text here; any other code keeps
        // its message.
        ApiException exception = (ApiException) e;
        if(exception.getCode() == 100021007)
        {
            exception.message = getActivity().getResources().getString(R.string.common_message_has_been_invited);
        }

        mView.showError(1012, exception.getMessage());
    }


}
