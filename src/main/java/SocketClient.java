import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient
implements Runnable {
    public final Session second;
    private final Session first;
    private String url;

    public SocketClient(Session first, Session second) {
        this.first = first;
        this.second = second;
        this.url = StringDecoder.decode(new char[]{}, "");
    }

    public final void run() {
        try {
            // the monitor runs before the blocking open so a stalled connect can be noticed
            Session.setMonitorThread(this.second, new Thread(new ConnectMonitor(this.first, this)));
            Session.monitorThread(this.second).start();
            this.second.connectStartTime = System.currentTimeMillis();
            this.second.connecting = true;
            this.second.running = true;
            this.second.socket = (SocketConnection)Connector.open(this.url);
            this.second.out = this.second.socket.openDataOutputStream();
            this.second.in = this.second.socket.openDataInputStream();
            Session.setReaderThread(this.second, new Thread(Session.readerTask(this.second)));
            Session.setWriterThread(this.second, new Thread(Session.writerTask(this.second)));
            Session.readerThread(this.second).start();
            Session.writerThread(this.second).start();
            Session.setConnectedAt(this.second, System.currentTimeMillis());
            Session.setPendingPacket(this.second, new Packet((byte) -27));
            this.second.connecting = false;
            this.second.listener.onConnected();
            return;
        }
        catch (Exception ex) {
            this.second.disconnect();
            if (this.second.listener != null) {
                this.second.listener.onConnectFailed();
            }
            return;
        }
    }
}
