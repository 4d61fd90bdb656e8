package a3sstub;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the content server (contents.example and server.example in the app's URLs): a
 * small HTTP server on loopback that answers api.php by its query, from the files under a root
 * folder (stubs/content is the sample), one file per id:
 * cmd=getcontents&amp;id=X gives contents/X.xml, cmd=getservers&amp;id=X gives servers/X.xml and
 * cmd=getcontentimage&amp;id=X gives images/X.png; an unknown id gives 404. When a parameter is
 * repeated, the last value counts. The app reaches it through http.proxyHost / http.proxyPort.
 */
public class ContentServer implements Closeable {
    private final HttpServer server;
    private final File root;

    /** Serves the files under root on 127.0.0.1:port; port 0 takes a free one. */
    public ContentServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the app's HTTP requests to this server, as a proxy setting of the host would. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        String id = query.getOrDefault("id", "");
        File file = null;
        String type = "text/xml; charset=utf-8";
        if (exchange.getRequestURI().getPath().endsWith("/api.php") && id.matches("[A-Za-z0-9_.-]+") && !id.contains("..")) {
            switch (query.getOrDefault("cmd", "")) {
                case "getcontents":
                    file = new File(root, "contents/" + id + ".xml");
                    break;
                case "getservers":
                    file = new File(root, "servers/" + id + ".xml");
                    break;
                case "getcontentimage":
                    file = new File(root, "images/" + id + ".png");
                    type = "image/png";
                    break;
                default:
                    break;
            }
        }
        byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath())
                : "not found".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null && file.isFile() ? type : "text/plain");
        exchange.sendResponseHeaders(file != null && file.isFile() ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
