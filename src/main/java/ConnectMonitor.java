// Fails a connect that is still pending after TIMEOUT milliseconds.
public final class ConnectMonitor
implements Runnable {
    /**
     * ConnectMonitor counts this from session.connectStartTime and checks it every 500 ms, so a
     * failure comes up to about 500 ms after the timeout.
     */
    private static final long TIMEOUT = 15000;
    private final Session session;
    private final SocketClient client;

    public ConnectMonitor(Session session, SocketClient client) {
        this.session = session;
        this.client = client;
    }

    public final void run() {
        try {
            // The sleep comes before the first check, so even an expired connect waits 500 ms; the
            // loop also ends early once connecting turns false.
            do {
                Thread.sleep(500);
            } while (this.session.connecting && System.currentTimeMillis() - this.session.connectStartTime < TIMEOUT);
        }
        catch (InterruptedException ex) {
            // An interrupt ends monitoring and leaves the connect unfailed.
            return;
        }
        // This is checked again because the loop also ends when connecting clears, and a finished
        // connect must not be failed.
        if (this.session.connecting) {
            this.session.disconnect();
            if (this.client.session.listener != null) {
                this.client.session.listener.onConnectFailed();
            }
        }
    }
}
