/*
 * Tests RemoteConfig against an in-process HTTP server that receives requests through the JVM
 * proxy properties, with the status and body set for each call by serve. Each test starts on an
 * empty in-memory record store, so a list cached by one test is not found by the next.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.*;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class RemoteConfigTest {
    private static HttpServer server;
    private static volatile int status;
    private static volatile String body;

    @BeforeClass
    public static void startConfigServer() throws Exception {
        // Port 0 picks a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nso/servers", exchange -> {
            byte[] b = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, b.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
        // Sends plain java.net HTTP from this JVM to the local server, whatever host the URL
        // names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopConfigServer() {
        server.stop(0);
    }

    @Before
    public void emptyRecordStore() {
        // A fresh MemoryRecordStoreManager gives each test empty RMS storage.
        new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
    }

    private static boolean serve(int code, String text) {
        status = code;
        body = text;
        return RemoteConfig.loadRemote();
    }

    @Test
    public void remoteListIsLoadedAndCachedOverTheDefault() {
        RemoteConfig.loadLocal();
        // The expected parse splits entries on commas, trimming spaces, and splits fields on
        // colons. B's fifth field is ignored, and -8 fits in a byte.
        assertTrue(serve(200, "A:1.2.3.4:5:6, B:host:7:-8:extra\n"));
        assertArrayEquals(new String[]{"A", "B"}, RemoteConfig.names);
        assertArrayEquals(new String[]{"1.2.3.4", "host"}, RemoteConfig.values);
        assertArrayEquals(new int[]{5, 7}, RemoteConfig.numbers);
        assertArrayEquals(new byte[]{6, -8}, RemoteConfig.flags);
        assertArrayEquals(new int[]{0, 1}, RemoteConfig.order);

        // Clearing names and reloading from storage shows that the remote list was cached, not
        // only held in memory.
        RemoteConfig.names = null;
        RemoteConfig.loadLocal();
        assertArrayEquals(new String[]{"A", "B"}, RemoteConfig.names);
        assertArrayEquals(new byte[]{6, -8}, RemoteConfig.flags);
    }

    @Test
    public void badRemoteListKeepsThePreviousOne() {
        assertTrue(serve(200, "A:1.2.3.4:5:6"));
        String[] names = RemoteConfig.names;
        // These inputs are rejected: an entry with three fields, a flag of 128 that is outside the
        // byte range, and a 500 status. Each leaves the earlier array in place, which is checked
        // by identity.
        assertFalse(serve(200, "A:1.2.3.4:5:6,B:host:7"));
        assertFalse(serve(200, "A:1.2.3.4:5:128"));
        assertFalse(serve(500, "A:1.2.3.4:5:6"));
        assertSame(names, RemoteConfig.names);
    }

    @Test
    public void noCacheGivesTheDefaultAndCachesIt() {
        RemoteConfig.loadLocal();
        // With nothing stored, the default is a single built-in entry, and it is written under the
        // store name that is read back below.
        assertArrayEquals(new String[]{"NsoBlue"}, RemoteConfig.names);
        assertArrayEquals(new String[]{"127.0.0.1"}, RemoteConfig.values);
        assertNotNull(RmsStorage.load("abcdip"));
    }
}
