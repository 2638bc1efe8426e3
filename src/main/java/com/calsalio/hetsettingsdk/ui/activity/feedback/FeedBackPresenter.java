/*
 * Sends the feedback text and contact through the model, registers the subscription with
 * mRxManage, and reports back to the view: result code 0 means success, while any other code or a
 * thrown error becomes a message.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.Logc;

public class FeedBackPresenter extends FeedBackContract.Presenter {
    @Override
    public void onStart() {
    }

    @Override
    public void submitFeedback(String content,String contact) {
        mRxManage.add(mModel.submitFeedback(content,contact).subscribe((ApiResult result) -> {
                    handleSubmitResult(result);
                }, (Throwable e) -> {
                    handleSubmitError(e);
                }));
    }

    private void handleSubmitResult(ApiResult result){
        // Non-zero codes are logged and their server message is shown, and the form stays open.
        if (result.getCode() == 0){
            mView.onSubmitSuccess();
        }else {
            Logc.d("refreshList e =" + result.getMsg());
            mView.showMessage(result.getMsg());
        }
    }

    private void handleSubmitError(Throwable e) {
        mView.showMessage(e.getMessage());
    }
}
