package com.telretix.browser.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own server, which cannot be had. It listens on 127.0.0.1 and is reached
 * through the JVM proxy settings, so the app keeps its own addresses. It keeps every request it
 * receives (in memory and in target/stand-in-server.log) and answers the endpoints the app calls,
 * each in its own class listed in ENDPOINTS.
 */
public class StandInServer {

    /** One request as received. */
    public static class Received {
        public final String method;
        public final URI uri;
        public final Map<String, String> query;
        public final String body;

        Received(String method, URI uri, Map<String, String> query, String body) {
            this.method = method;
            this.uri = uri;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** One endpoint of the stand-in: the answer to a request, or null when it is not its path. */
    public interface Endpoint {
        String answer(String method, String path, Map<String, String> query, String body);

        /** The answer as bytes; an endpoint serving binary files overrides this. */
        default byte[] answerBytes(String method, String path, Map<String, String> query, String body) {
            String answer = answer(method, path, query, body);
            return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Every endpoint the stand-in serves, asked in this order. */
    private static final Endpoint[] ENDPOINTS = {
            new StatisticsEndpoint(),
            new DownloadEndpoint(),
            new PluginEndpoint(),
    };

    private static StandInServer shared;

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final File logFile = new File("target/stand-in-server.log");

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The server of this JVM, started on first use, with plain-http traffic sent to it. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(shared.port()));
            System.setProperty("http.nonProxyHosts", "");
        }
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The requests whose path ends with the given name and whose query holds the given pairs. */
    public List<Received> find(String path, String... pairs) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) {
            boolean match = r.uri.getPath().endsWith(path);
            for (int i = 0; match && i + 1 < pairs.length; i += 2) {
                match = pairs[i + 1].equals(r.query.get(pairs[i]));
            }
            if (match) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized void clear() {
        received.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(uri.getRawQuery());
        Received r = new Received(exchange.getRequestMethod(), uri, query, body);
        keep(r);

        byte[] answer = answer(exchange.getRequestMethod(), uri.getPath(), query, body);
        byte[] bytes = answer == null ? new byte[0] : answer;
        exchange.getResponseHeaders().set("Content-Type", contentType(uri.getPath()));
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a request, or null for a path this server does not serve. */
    private static byte[] answer(String method, String path, Map<String, String> query, String body) {
        for (Endpoint endpoint : ENDPOINTS) {
            byte[] answer = endpoint.answerBytes(method, path, query, body);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /** JSON, unless the path names a page, a zip or a picture. */
    private static String contentType(String path) {
        if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (path.endsWith(".zip")) {
            return "application/zip";
        }
        return path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
    }

    private synchronized void keep(Received r) {
        received.add(r);
        logFile.getParentFile().mkdirs();
        try (Writer w = new FileWriter(logFile, true)) {
            w.write(r + "\n");
        } catch (IOException ignored) {
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
