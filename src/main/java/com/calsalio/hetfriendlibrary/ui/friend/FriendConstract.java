/*
 * Declares the contract for friend management: the model turns each server call into an Rx
 * Observable of ApiResult, and the presenter subscribes to it. The presenter reports every outcome
 * to the view through showResult or showError, using an integer tag that names the operation.
 * FriendPersenter uses 1004 for the list, 1008 for add, 1006 for delete, 1010 for user lookup and
 * 1012 for invite.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.bean.UserBean;

import java.util.List;

import rx.Observable;

public interface FriendConstract {

    interface Model extends BaseModel
    {
        Observable<ApiResult<List<FriendBean>>> getFriendList();

        Observable<ApiResult> addFriend(String friendId);

        Observable<ApiResult> deleteFriend(String friendId);

        Observable<ApiResult<UserBean>> getUserByAccount(String account);

        Observable<ApiResult> inviteFriend(String email);
    }

    interface  View  extends BaseView
    {
        /**
         * data is null for add, delete and invite. position carries the list row only for delete
         * and is 0 otherwise.
         */
        void showResult(int tag, Object data,int position);

        /**
         * The tag matches the failed request, and msg is either the server's message or the
         * Throwable's message.
         */
        void showError(int tag,String msg);
    }

    abstract class Presenter extends BasePresenter<FriendConstract.Model,FriendConstract.View>
    {
        public abstract void getFriendList();

        public abstract void addFriend(String friendId);

        /**
         * position is never sent to the server; it is handed back to showResult only when the
         * delete succeeds.
         */
        public abstract void deleteFriend(String friendId,int position);

        public abstract void getUserByAccount(String userName);

        public abstract void inviteFriend(String email);

    }
}
