/*
 * Implements the contract's model by sending general feedback through the FeedbackApi singleton.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.api.FeedbackService;

import rx.Observable;

public class FeedBackModel extends BaseRetrofit<FeedbackService> implements FeedBackContract.Model {
    /**
     * addFeedback takes the contact first and the content second, the reverse of this method's
     * parameters. The result is cast to ApiResult to fit the Model signature.
     */
    @Override
    public Observable<ApiResult> submitFeedback(String content, String contact) {
        // 一般建议(类型1)，不带设备和图片
        return FeedbackApi.getInstance().addFeedback(contact, content, -1, 1, "").cast(ApiResult.class);
    }
}
