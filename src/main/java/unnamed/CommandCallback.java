package unnamed;

/**
 * The answer to one command: the reply frame, or the error that ended the wait.
 */
public interface CommandCallback {

    void onResponse(byte[] bytes);

    void onFailure(Throwable throwable);
}
