/*
 * Checked error type (it extends Throwable, not RuntimeException) that carries an integer code
 * alongside the usual message and cause. Each constructor mirrors a Throwable constructor and adds
 * that code, which is read back through getCode.
 */
package com.calsalio.newbind.ui.exception;

public class ImeiMacException extends Throwable{

    private int code;

    public ImeiMacException(int code){
        super();
        this.code=code;
    }
    public ImeiMacException(String message ,int code) {
        super(message);
        this.code=code;
    }

    public ImeiMacException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code=code;
    }

    public ImeiMacException(Throwable cause, int code) {
        super(cause);
        this.code=code;
    }

    public ImeiMacException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, int code) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.code=code;
    }

    public int getCode() {
        return code;
    }
}
