/**
 * Receives connect outcomes; ConnectMonitor calls onConnectFailed when a connect times out.
 */
public interface SessionListener {
    void onConnected();

    void onConnectFailed();
}
