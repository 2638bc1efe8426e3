/*
 * Runtime exception carrying an int code alongside a message that callers may overwrite.
 */
package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * 交给界面的请求异常：服务器的code，或网络异常的http状态码，其它异常为-1
 */
public class ApiException extends RuntimeException {
    private int code;
    /**
     * 交给界面的提示，可由调用者换成本地文字
     */
    public String message;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.message = msg;
    }

    public ApiException(Throwable throwable, int code) {
        super(throwable.getMessage(), throwable);
        this.code = code;
        this.message = throwable.getMessage();
    }

    /**
     * Returns the public field, not the text given to super, so replacing message also changes
     * what getMessage and toString report.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
