/*
 * Holds integer error codes; BIND_ERROR, the only one defined, fits BindException's int code.
 */
package com.calsalio.bind.ui.exception;

public class ErrorCode {
    public static final int BIND_ERROR = 1000001;
}
