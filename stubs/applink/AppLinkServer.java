/*
 * Stand-in for the app-link server that the splash hub and the exit screen read their app lists
 * from (the app's app_link_server string points at it). It answers GET /app_link/<list>, with or
 * without a trailing slash, with the data file <list>.json of its folder, and 404 for any other
 * list. Start it with: java stubs/applink/AppLinkServer.java [port, default 8765] [data folder]
 */
package applink;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppLinkServer {

    private static final String PREFIX = "/app_link/";

    public static HttpServer start(int port, final Path dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String list = exchange.getRequestURI().getPath().substring(PREFIX.length());
                if (list.endsWith("/")) {
                    list = list.substring(0, list.length() - 1);
                }
                Path file = dataFolder.resolve(list + ".json");
                int code = 404;
                byte[] body = ("unknown list " + list).getBytes(StandardCharsets.UTF_8);
                if ("GET".equals(exchange.getRequestMethod()) && list.matches("[A-Za-z0-9_]+") && Files.isRegularFile(file)) {
                    code = 200;
                    body = Files.readAllBytes(file);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dataFolder = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "applink");
        start(port, dataFolder);
        System.out.println("App-link server on http://localhost:" + port + PREFIX + "<list>, data in " + dataFolder);
    }
}
