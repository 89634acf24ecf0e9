/*
 * Holds the connection state shared by the connect, monitor, reader and writer threads. The static
 * accessors let other classes set its private thread, time and packet fields. The socket, both
 * streams and running must be set before the reader and writer tasks start, because each loop
 * exits as soon as running is false. An I/O error in either task calls disconnect, which clears
 * both flags and closes everything, so the other task stops at its next check or failing call.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.SocketConnection;

// One connection to the game server. Packets go both ways as command byte, unsigned short payload
// length, payload.
public final class Session {
    /**
     * This is the start of the current connect attempt, in currentTimeMillis; ConnectMonitor fails
     * the attempt once it is 15000 ms old.
     */
    public volatile long connectStartTime;
    /**
     * Both flags are volatile because the monitor, reader and writer threads read them while other
     * threads write them.
     */
    public volatile boolean connecting;
    public volatile boolean running;
    public SocketConnection socket;
    public DataOutputStream out;
    public DataInputStream in;
    public SessionListener listener;
    private Thread monitorThread;
    private Thread readerThread;
    private Thread writerThread;
    private long connectedAt;
    /**
     * This is a single-slot outbox that the writer task sends and then sets back to null.
     */
    private volatile Packet pendingPacket;

    public static void setMonitorThread(Session s, Thread t) {
        s.monitorThread = t;
    }

    public static Thread monitorThread(Session s) {
        return s.monitorThread;
    }

    public static void setReaderThread(Session s, Thread t) {
        s.readerThread = t;
    }

    public static Thread readerThread(Session s) {
        return s.readerThread;
    }

    public static void setWriterThread(Session s, Thread t) {
        s.writerThread = t;
    }

    public static Thread writerThread(Session s) {
        return s.writerThread;
    }

    public static void setConnectedAt(Session s, long time) {
        s.connectedAt = time;
    }

    public static void setPendingPacket(Session s, Packet p) {
        s.pendingPacket = p;
    }

    public static Runnable readerTask(final Session s) {
        return new Runnable() {
            public void run() {
                try {
                    while (s.running) {
                        s.in.readByte();
                        // readFully blocks until all length bytes arrive, and end of stream
                        // throws, which leads to disconnect.
                        byte[] payload = new byte[s.in.readUnsignedShort()];
                        s.in.readFully(payload);
                    }
                } catch (Exception e) {
                    s.disconnect();
                }
            }
        };
    }

    public static Runnable writerTask(final Session s) {
        return new Runnable() {
            public void run() {
                try {
                    while (s.running) {
                        Packet p = s.pendingPacket;
                        if (p == null) {
                            // With nothing waiting, the writer polls every 50 ms, so it sees
                            // running go false within about that time.
                            Thread.sleep(50);
                            continue;
                        }
                        s.out.writeByte(p.command);
                        // writeShort sends the low 16 bits, which matches the peer's
                        // readUnsignedShort; for example, a 300-byte payload is sent as 0x01 0x2C.
                        s.out.writeShort(p.payload.length);
                        s.out.write(p.payload);
                        s.out.flush();
                        // The slot is cleared only after the flush, so a failed write skips this
                        // step and disconnect runs.
                        s.pendingPacket = null;
                    }
                } catch (Exception e) {
                    s.disconnect();
                }
            }
        };
    }

    public void disconnect() {
        // The flags are cleared before the closes, so the loops and ConnectMonitor see the session
        // as down. Each close has its own catch, so one failure does not skip the rest, and null
        // members of a never-opened session are passed over.
        this.running = false;
        this.connecting = false;
        try {
            if (this.in != null) this.in.close();
        } catch (Exception e) {}
        try {
            if (this.out != null) this.out.close();
        } catch (Exception e) {}
        try {
            if (this.socket != null) this.socket.close();
        } catch (Exception e) {}
    }
}
