package unnamed;

/**
 * Hears every reply frame the device sends.
 */
public interface ResultListener {

    void onResult(Response response);
}
