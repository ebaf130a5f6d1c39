package com.telretix.browser.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's own server, which cannot be had. It listens on 127.0.0.1 and is reached
 * through the JVM proxy settings, so the app keeps its own addresses. It keeps every request it
 * receives (in memory and in target/stand-in-server.log) and answers the endpoints the app calls,
 * each in its own class listed in ENDPOINTS.
 *
 * Https addresses (https://server.example/..., https://api.example/...) come through the https proxy settings as a CONNECT
 * tunnel: the tunnel port answers CONNECT and hands the connection to an https listener with a
 * self-signed certificate for those hosts, made by the JDK's keytool on first use
 * (target/stand-in-tls.p12). shared() makes the JVM's https connections trust that certificate.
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
            new WeatherEndpoint(),
            new DownloadEndpoint(),
            new HomeEndpoint(),
            new SearchEngineEndpoint(),
            new UpdateEndpoint(),
            new PluginEndpoint(),
            new SwitchEndpoint(),
    };

    /** The https hosts the app names literally; the certificate covers them. */
    private static final String[] TLS_HOSTS = {"server.example", "api.example"};
    private static final File KEYSTORE = new File("target/stand-in-tls.p12");
    private static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();

    private static StandInServer shared;

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final List<Received> received = new ArrayList<>();
    private final File logFile = new File("target/stand-in-server.log");

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();

        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext(true)));
        httpsServer.createContext("/", this::serve);
        httpsServer.start();

        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptTunnels, "stand-in-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    /** The server of this JVM, started on first use, with plain-http traffic sent to it. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(shared.port()));
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(shared.tunnelPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext(false).getSocketFactory());
        }
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port that answers CONNECT for https addresses. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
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
        if (exchange instanceof HttpsExchange && !uri.isAbsolute()) {
            uri = URI.create("https://" + exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        }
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

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Thread t = new Thread(() -> openTunnel(client), "stand-in-tunnel-" + client.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request, answers 200 and joins the client to the https listener. */
    private void openTunnel(Socket client) {
        try (Socket c = client; Socket tls = new Socket("127.0.0.1", httpsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread up = new Thread(() -> pipe(in, tls), "stand-in-tunnel-up");
            up.setDaemon(true);
            up.start();
            pipe(tls.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    /** Copies until either end closes, then closes the receiving socket. */
    private static void pipe(InputStream in, Socket to) {
        try (Socket s = to) {
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The TLS context of the https listener (server side: its key) or of the app's connections
     * (client side: trusting that certificate only). The certificate is made on first use.
     */
    static synchronized SSLContext tlsContext(boolean server) throws IOException {
        try {
            if (!KEYSTORE.exists()) {
                KEYSTORE.getParentFile().mkdirs();
                StringBuilder san = new StringBuilder();
                for (String host : TLS_HOSTS) {
                    san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
                }
                Process keytool = new ProcessBuilder(
                        new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=" + TLS_HOSTS[0] + ", O=Stand-in server",
                        "-ext", san.toString(), "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.getPath(),
                        "-storepass", new String(KEYSTORE_PASSWORD), "-keypass", new String(KEYSTORE_PASSWORD))
                        .redirectErrorStream(true).start();
                String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, KEYSTORE_PASSWORD);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, KEYSTORE_PASSWORD);
                context.init(kmf.getKeyManagers(), null, null);
            } else {
                KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                trusted.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted);
                context.init(null, tmf.getTrustManagers(), null);
            }
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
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
