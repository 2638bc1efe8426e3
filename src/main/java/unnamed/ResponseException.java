package unnamed;

/**
 * A reply whose code is not 0.
 */
public class ResponseException extends RuntimeException {

    public ResponseException(int code, String message) {
        super("code " + code + ": " + message);
    }
}
