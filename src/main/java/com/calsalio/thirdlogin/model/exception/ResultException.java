/*
 * Unchecked, so it can pass through Observable.error and be caught by type to read the code.
 */
package com.calsalio.thirdlogin.model.exception;

/**
 * 服务器返回了错误码的结果
 */
public class ResultException extends RuntimeException {
    private final int errorCode;

    public ResultException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
