/*
 * Opens a socket connection for a shared Session on a separate thread and fills in the session's
 * socket, streams and worker threads. run starts a connect monitor, marks the session as
 * connecting and running, opens the connection, starts reader and writer threads, records the
 * connect time and queues a first packet before notifying the listener. Any exception tears the
 * session down and reports a failed connect.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient
implements Runnable {
    public final Session session;
    private final Session monitoredSession;
    private String url;

    public SocketClient(Session monitoredSession, Session session) {
        this.monitoredSession = monitoredSession;
        this.session = session;
        this.url = StringDecoder.decode(new char[]{}, "");
    }

    public final void run() {
        try {
            // the monitor runs before the blocking open so a stalled connect can be noticed
            Session.setMonitorThread(this.session, new Thread(new ConnectMonitor(this.monitoredSession, this)));
            Session.monitorThread(this.session).start();
            // Recorded before the blocking open, so the elapsed time includes the open itself.
            this.session.connectStartTime = System.currentTimeMillis();
            this.session.connecting = true;
            this.session.running = true;
            this.session.socket = (SocketConnection)Connector.open(this.url);
            this.session.out = this.session.socket.openDataOutputStream();
            this.session.in = this.session.socket.openDataInputStream();
            Session.setReaderThread(this.session, new Thread(Session.readerTask(this.session)));
            Session.setWriterThread(this.session, new Thread(Session.writerTask(this.session)));
            Session.readerThread(this.session).start();
            Session.writerThread(this.session).start();
            Session.setConnectedAt(this.session, System.currentTimeMillis());
            Session.setPendingPacket(this.session, new Packet((byte) -27));
            // Cleared only after the streams, threads and pending packet are in place, so the flag
            // stays true through every step that can throw.
            this.session.connecting = false;
            this.session.listener.onConnected();
            return;
        }
        catch (Exception ex) {
            // A failure at any step, even after the reader and writer threads have started, ends
            // in disconnect before the listener is told.
            this.session.disconnect();
            if (this.session.listener != null) {
                this.session.listener.onConnectFailed();
            }
            return;
        }
    }
}
