// Stand-in for the remote config server, which can't be had here: answers a GET of /nso/servers with
// the text of a server-list file, and anything else with 404. The program reaches it as its HTTP proxy.
// Run: java stubs/ConfigServer.java PORT FILE
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get(args[1]));
            boolean found = exchange.getRequestMethod().equals("GET")
                && exchange.getRequestURI().getPath().equals("/nso/servers");
            if (!found) {
                body = "not found".getBytes();
            }
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.out.println("config stub on 127.0.0.1:" + args[0] + ", serving " + args[1]);
    }
}
