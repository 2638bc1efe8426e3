package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.api.FeedbackApi;

import rx.Observable;

/**
 * Model side of the feedback contract, on the Retrofit base typed to FeedbackApi.
 */
public class FeedBackModel extends BaseRetrofit<FeedbackApi> implements FeedBackContract.Model {
    @Override
    public Observable<ApiResult> submitFeedback(String content, String contact) {
        return null;
    }
}
