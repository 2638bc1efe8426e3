package unnamed;

/**
 * Posted by ErrorHandler: listens for the device once more.
 */
class RetryTask implements Runnable {

    final ErrorHandler handler;

    RetryTask(ErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.controller.startListening();
    }
}
