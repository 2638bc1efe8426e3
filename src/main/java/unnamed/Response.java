package unnamed;

/**
 * One frame received from the device. code 0 means a whole frame with a good checksum; data holds
 * the frame from its first byte.
 */
public class Response {

    public static final int CODE_OK = 0;
    public static final int CODE_CHECKSUM = 1;

    public final int code;
    public final byte[] data;
    public final String message;

    public Response(int code, byte[] data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }
}
