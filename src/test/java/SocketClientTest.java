/*
 * Tests the connect path, the reader and writer tasks, and ConnectMonitor without the MIDlet.
 * Listener counts the callbacks, so a test can check that a failure is reported exactly once.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import org.junit.Test;

public class SocketClientTest {
    static class Listener implements SessionListener {
        int connected;
        int failed;

        public void onConnected() {
            connected++;
        }

        public void onConnectFailed() {
            failed++;
        }
    }

    @Test
    public void connectToHiddenAddressFailsOnce() throws Exception {
        Session s = new Session();
        Listener l = new Listener();
        s.listener = l;
        // run is called on the test thread. The 700 ms sleep leaves room for a late extra
        // callback, which would make the failure count 2.
        new SocketClient(s, s).run();
        Thread.sleep(700);
        assertEquals(1, l.failed);
        assertEquals(0, l.connected);
        assertFalse(s.running);
    }

    @Test
    public void writerSendsPacketAndReaderStopsWhenPeerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Session s = new Session();
            // The session is set up by hand: socket, both streams, then running set to true before
            // the tasks start, since each loop exits at once while running is false.
            s.socket = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
            Socket peer = server.accept();
            peer.setSoTimeout(5000);
            s.out = s.socket.openDataOutputStream();
            s.in = s.socket.openDataInputStream();
            s.running = true;
            Thread reader = new Thread(Session.readerTask(s));
            reader.start();
            new Thread(Session.writerTask(s)).start();
            // The packet has an empty payload, so the peer should read the command byte and then a
            // length of 0.
            Session.setPendingPacket(s, new Packet((byte) -27));

            DataInputStream fromClient = new DataInputStream(peer.getInputStream());
            assertEquals(-27, fromClient.readByte());
            assertEquals(0, fromClient.readUnsignedShort());

            // Sends one full packet: command 5, length 2, payload 9 9. Closing the peer afterward
            // makes the reader's next readByte hit end of stream, which ends the loop through
            // disconnect.
            peer.getOutputStream().write(new byte[]{5, 0, 2, 9, 9});
            peer.close();
            reader.join(5000);
            assertFalse(reader.isAlive());
            assertFalse(s.running);
        }
    }

    @Test
    public void monitorFailsConnectStillPendingAfterTimeout() throws Exception {
        Session s = new Session();
        Listener l = new Listener();
        s.listener = l;
        s.running = true;
        s.connecting = true;
        // Setting the start 60 s in the past means the monitor's first check, after its 500 ms
        // sleep, finds the timeout passed, and run returns on this thread.
        s.connectStartTime = System.currentTimeMillis() - 60000;
        new ConnectMonitor(s, new SocketClient(s, s)).run();
        assertEquals(1, l.failed);
        assertFalse(s.connecting);
        assertFalse(s.running);
    }
}
