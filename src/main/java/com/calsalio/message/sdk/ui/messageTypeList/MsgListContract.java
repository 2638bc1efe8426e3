package com.calsalio.message.sdk.ui.messageTypeList;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;

import rx.Observable;

/**
 * Groups the model, view and presenter of the message list screen, so each side depends only on
 * these interfaces.
 */
public interface MsgListContract {

    // 定义Model
    interface Model extends BaseModel {
        Observable<ApiResult> markMessageRead(String messageId);

        /**
         * progess is the text shown as progress for the delete request.
         */
        Observable<ApiResult> deleteMessage(String progess, String messageId);

        Observable<ApiResult<MessageListByPageBean>> getMessageList(String messageId, String messageType, String pageRows);

        Observable<ApiResult<DeviceDetailBean>> getDeviceDetail(String deviceId);

        Observable<ApiResult> agreeFriend(String friendId);

        Observable<ApiResult> updateMessage(String messageId);

    }

    // 定义View
    interface View extends BaseView {

        /**
         * type names the finished request: 1001 refresh, 1003 load more, 1005 delete, 1007 friend
         * agreed, 1009 notice updated. listByPageBean is set only for 1001 and 1003, and position
         * is 0 for those two.
         */
        void showMessageList(int type, MessageListByPageBean listByPageBean, int position);

        /**
         * Failure counterpart: type is the even code after the matching success code, from 1002 to
         * 1010. message is the server or exception text and may be null.
         */
        void showMessage(int type, String message);
    }

    // 定义Present抽线类
    abstract class Presenter extends BasePresenter<Model, View> {

        /**
         * Starts no request; each call comes from one of the methods below.
         */
        @Override
        public void onStart() {

        }

        /**
         * 将消息标记为已读
         *
         * @param messageId 消息id
         */
        public abstract void markMessageRead(String messageId);

        /**
         * 删除消息
         *
         * @param messageId 删除消息的messageId
         * @param position  删除消息在列表中的位置
         */
        public abstract void deleteMessage(String messageId, int position);

        /**
         * 刷新消息列表
         *
         * @param messageId 消息id
         * @param messageType 消息type
         * @param pageRows 每页条数
         */
        public abstract void refreshList(String messageId, String messageType, String pageRows);

        /**
         * 获取设备详情
         *
         * @param deviceId 设备id
         */
        public abstract void getDeviceDetail(String deviceId);

        /**
         * 加载更多
         *
         * @param messageId 消息id
         * @param messageType 消息type
         * @param pageRows 每页条数
         */
        public abstract void loadList(String messageId, String messageType, String pageRows);

        /**
         * 同意好友邀请接口
         * @param friendId 好友id
         * @param position  同意好有邀请在列表中的位置
         */
        public abstract void agreeFriend(String friendId, int position);

        /**
         * 更新公告详情
         * @param messageId 消息id
         * @param position 更新消息在列表中的位置
         */
        public abstract void updateMessage(String messageId,int position);
    }
}
