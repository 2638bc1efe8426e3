package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * 服务器返回的code不为0时抛出，带服务器的code和msg
 */
public class ServerException extends RuntimeException {
    private int errCode;

    public ServerException(int errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
