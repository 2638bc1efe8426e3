package com.calsalio.audio.skin;

public interface AudioBindCallback {
    /**
     * 绑定成功
     * @param id 绑定得到的ID
     */
    void onSuccess(String id);

    /**
     * Carries no cause; every bind failure, including a malformed reply, arrives here.
     */
    void onFailure();
}
