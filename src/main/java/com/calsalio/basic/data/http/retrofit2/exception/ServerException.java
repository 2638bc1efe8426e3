/*
 * Lets handlers catch server-reported errors separately from other ApiException cases by type.
 */
package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * 服务器返回的code不为0时抛出，带服务器的code和msg；也是ApiException，getCode()与getErrCode()同值
 */
public class ServerException extends ApiException {

    public ServerException(int errCode, String msg) {
        super(errCode, msg);
    }

    public int getErrCode() {
        return getCode();
    }
}
