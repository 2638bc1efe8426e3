package unnamed;

/**
 * The link to the device on the audio jack: opens, carries bytes both ways, closes. Which link is
 * used is a setting (see DeviceController).
 */
public interface Connector {

    /**
     * Opens the link and reports the outcome to listener.
     */
    void connect(ConnectListener listener);

    /**
     * Writes bytes to the device; false if the link is not open.
     */
    boolean send(byte[] bytes);

    /**
     * Where bytes from the device go; they may come on any thread and in pieces.
     */
    void setReceiver(Receiver receiver);

    void disconnect();

    interface ConnectListener {

        void onConnected();

        void onConnectFailed(Exception exception, int errCode);
    }

    interface Receiver {

        void onReceive(byte[] bytes);
    }
}
