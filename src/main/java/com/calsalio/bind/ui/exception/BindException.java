/*
 * A checked exception that carries an integer error code along with the usual message and cause.
 * Every constructor requires the code, and getCode returns it unchanged.
 */
package com.calsalio.bind.ui.exception;

public class BindException extends Exception {

    private int code;

    public BindException(int code) {
        this.code = code;
    }


    public BindException(String message, int code) {
        super(message);
        this.code = code;
    }

    public BindException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public BindException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
