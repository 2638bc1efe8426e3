package com.calsalio.http.exception;

/**
 * A failed request: the reply's code and msg when the server answered with a code other than 0,
 * else the HTTP status, or ERROR for a network or parse failure.
 */
public class ApiException extends Exception {
    /** Code of a failure that has no server code: no connection, timeout, a reply that does not parse. */
    public static final int ERROR = -1;
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = ERROR;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
