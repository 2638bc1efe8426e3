/*
 * Entry point for opening one message from outside the message screens and for fetching the list
 * of message types. Both methods build a new MsgMainModel and subscribe to its Observable. Results
 * go back either by launching activities or through an IMsgCallback. The singleton keeps no state
 * of its own.
 */
package com.calsalio.message.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.Logc;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.ui.base.MsgWebViewActivity;
import com.calsalio.message.sdk.ui.messageMain.MsgMainModel;

import java.util.List;

import rx.functions.Action1;

public class HetMsgManager {

    private static HetMsgManager instance;

    /**
     * Double-checked lazy creation, so the lock is taken only while instance is still null.
     */
    public static HetMsgManager getInstance() {
        if(instance == null) {
            synchronized(HetMsgManager.class) {
                if(instance == null) {
                    instance = new HetMsgManager();
                }
            }
        }
        return instance;
    }

    public void init() {

    }

    public void openMessageDetail(final Context context, String messageId, final Class<?> entryClass) {
        // An empty id is rejected at once, before any request is made.
        if(TextUtils.isEmpty(messageId)) {
            throw new IllegalArgumentException("messageId is null");
        }
        MsgMainModel model = new MsgMainModel();
        model.getMessageDetail(messageId)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((ApiResult)o);
                    }

                    public void handleResult(ApiResult<MessageBean> result) {
                        // Only code 0 counts as success, and other codes are dropped with no
                        // screen and no log.
                        if(result != null && result.getCode() == 0) {
                            MessageBean messageBean = result.getData();
                            // businessParam is used first as the page address, and the description
                            // is used when businessParam is empty.
                            String url = messageBean.getBusinessParam();
                            if(TextUtils.isEmpty(url)) {
                                url = messageBean.getDescription();
                            }
                            Intent intent = new Intent(context, MsgWebViewActivity.class);
                            intent.putExtra("title", messageBean.getTitle());
                            intent.putExtra("url", url);
                            intent.putExtra("title_flag", true);

                            // The entry activity is launched beneath the web view, so pressing
                            // back from the detail returns to entryClass. NEW_TASK lets this start
                            // from a Context that is not an activity, and CLEAR_TOP reuses an
                            // existing entry instance by removing the activities above it.
                            Intent entryIntent = new Intent(context, entryClass);
                            entryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivities(new Intent[]{entryIntent, intent});
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable)o);
                    }

                    public void handleError(Throwable throwable) {
                        // Only an ApiException opens a screen, which gets the exception's message
                        // as its url extra and a fixed error title. Any other throwable is only
                        // logged.
                        if(throwable instanceof ApiException) {
                            String message = throwable.getMessage();
                            Logc.e(message);

                            Intent intent = new Intent(context, MsgWebViewActivity.class);
                            intent.putExtra("title", "服务异常");
                            intent.putExtra("url", message);

                            Intent entryIntent = new Intent(context, entryClass);
                            entryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivities(new Intent[]{entryIntent, intent});

                        } else {
                            Logc.e("failed");
                        }
                    }
                });
    }

    public void getMessageTypes(final IMsgCallback<List<MessageTypeBean>> callback) {
        MsgMainModel model = new MsgMainModel();
        model.getMessageTypeList().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleResult((ApiResult) o);
            }

            public void handleResult(ApiResult<List<MessageTypeBean>> result) {
                // The server code is passed on unchanged with no code-0 check, so the callback has
                // to check it.
                callback.onSuccess(result.getData(), result.getCode());
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                // Both codes are -1 for every error, so only the throwable's message tells errors
                // apart.
                callback.onError(-1, throwable.getMessage(), -1);
            }
        });

    }

    public interface IMsgCallback<T> {
        void onError(int code, String error, int errCode);
        void onSuccess(T t, int code);
    }

}
