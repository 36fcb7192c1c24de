// Stand-in for the public-IP service that AppManagerUtil.getPulicIP asks (unreachable here): an
// HTTP server on a free loopback port that answers GET /cityjson with a flat JSON object whose
// "cip" is the caller's address as this server sees the connection. start() also points the
// JVM's HTTP proxy (http.proxyHost, http.proxyPort) at it, so the code keeps its URL.
package cityjson;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CityJsonServer {

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cityjson", exchange -> {
            String cip = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = ("var returnCitySN = {\"cip\": \"" + cip + "\"};")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Only plain http URLs are sent here, since https uses https.proxyHost, and this holds for
        // every host; the properties stay set after the server stops.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
