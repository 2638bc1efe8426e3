/*
 * Checked exception that wraps a cause with a code. The display message starts null and is set
 * separately.
 */
package com.calsalio.thirdlogin.model.exception;

/**
 * 第三方登录请求的错误：code 为http状态码或服务器错误码(-1未知)，displayMessage 给用户看
 */
public class ApiException extends Exception {
    private final int code;
    private String displayMessage;

    /**
     * No message of its own; Exception(Throwable) takes it from the cause's toString.
     */
    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
