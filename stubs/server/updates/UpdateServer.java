package updates;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update server (http://updates.example/fcgid/sou.fcg, which can't be had
 * here). It serves the catalog XML file it was started with to GET /fcgid/sou.fcg, with its length;
 * when the request's catalog_ver is that catalog's version, only the catalog's shell texts. Any other
 * path is 404. The MIDlet reaches it through the JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort.
 *
 *     java stubs/server/updates/UpdateServer.java PORT CATALOG.xml
 */
public final class UpdateServer {
    private final byte[] catalog;
    private final byte[] shell;
    private final String version;
    private final HttpServer server;

    public UpdateServer(int port, String catalogFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(catalogFile)), StandardCharsets.UTF_8);
        catalog = text.getBytes(StandardCharsets.UTF_8);
        Matcher shellTexts = Pattern.compile("<shell>.*</shell>", Pattern.DOTALL).matcher(text);
        shell = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + (shellTexts.find() ? shellTexts.group() : "") + "</root>\n")
                .getBytes(StandardCharsets.UTF_8);
        Matcher catalogVersion = Pattern.compile("<catalog [^>]*version=\"(\\d+)\"").matcher(text);
        version = catalogVersion.find() ? catalogVersion.group(1) : "";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = "not found\n".getBytes(StandardCharsets.UTF_8);
        int status = 404;
        if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/fcgid/sou.fcg")) {
            String query = exchange.getRequestURI().getQuery();
            Matcher known = Pattern.compile("(^|&)catalog_ver=([^&]*)").matcher(query == null ? "" : query);
            body = known.find() && known.group(2).equals(version) ? shell : catalog;
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("update server on 127.0.0.1:" + args[0] + " with " + args[1]);
    }
}
