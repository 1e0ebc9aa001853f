// Stand-in for the status server that shares ticket-control ("bakula") and traffic-jam
// ("zastoj") reports. It is not the real server: it keeps the two lists in memory, starting
// from the seed lists bak.txt and zas.txt beside this file, answers GET /stanje/bak.txt and
// /stanje/zas.txt with the current list and replaces a list with the body of a PUT.
// Start from the project's root: java stubs/StatusServer.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatusServer {
    public static void main(String[] args) throws IOException {
        Map<String, byte[]> lists = new ConcurrentHashMap<>();
        for (String name : new String[]{"bak.txt", "zas.txt"}) {
            lists.put("/stanje/" + name, Files.readAllBytes(Paths.get("stubs", name)));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/stanje/", exchange -> handle(exchange, lists));
        server.start();
        System.out.println("StatusServer listening on " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange, Map<String, byte[]> lists) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status;
        if (!lists.containsKey(path)) {
            status = 404;
        } else if (exchange.getRequestMethod().equals("GET")) {
            body = lists.get(path);
            status = 200;
        } else if (exchange.getRequestMethod().equals("PUT")) {
            lists.put(path, exchange.getRequestBody().readAllBytes());
            status = 204;
        } else {
            status = 405;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
