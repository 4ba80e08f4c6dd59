/*
 * Stand-in for the update API (https://api.example/Dev/quiz?unme=<package>), which can't be had
 * here. A JDK HTTPS server on 127.0.0.1 that answers GET /Dev/quiz?unme=<package> with the newest
 * version code given for that package on its command line, and 404 for a package it doesn't know.
 *
 *   java -Djavax.net.ssl.keyStore=stubs/api.example.p12 -Djavax.net.ssl.keyStorePassword=changeit \
 *        stubs/UpdateServer.java 443 com.zaldenex=2
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        Map<String, String> newest = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            newest.put(pair[0], pair[1]);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/Dev/quiz", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String version = query != null && query.startsWith("unme=") ? newest.get(query.substring(5)) : null;
            if (version == null) {
                reply(exchange, 404, "unknown package");
            } else {
                reply(exchange, 200, version);
            }
        });
        server.start();
        System.out.println("update API stand-in on https://127.0.0.1:" + args[0] + " " + newest);
    }

    static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
