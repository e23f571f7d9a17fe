// Stand-in for the game's own settings and report server (settings-host.example/settings and
// report-host.example/receiver in app.debugreport.DebugSettings; not served here): a small HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver; it runs on the JVM under Robolectric) with an ephemeral port.
//   /settings  (GET or POST) answers the config line it was given, as text, e.g.
//              "dd_sd--true--BLNG_DBG DEBUG_STAT--http://127.0.0.1:PORT/receiver|||dd_sl--4"
//   /receiver  (GET or POST) keeps each request (method, query, body) and answers 200 "OK".
// Use:
//   SettingsServer server = new SettingsServer(configLine).start();
//   DebugSettings.ddUrl = server.settingsUrl();      // the app's public static URL fields
//   DebugSettings.serverUrl = server.receiverUrl();
//   ... server.awaitReceived(1, 5000); server.getReceived().get(0).param("rqst"); ... server.stop();
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingsServer {

    /** One request the server got. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Raw query string (without '?'), or "" when there is none. */
        public final String query;
        /** Raw body text, or "" when there is none. */
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** Value of a name=value pair in the query, else in the form body (URL-decoded), or null. */
        public String param(String name) {
            String value = find(query, name);
            return value != null ? value : find(body, name);
        }

        private static String find(String text, String name) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    try {
                        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        return pair.substring(eq + 1);
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final HttpServer server;
    private volatile String configLine;
    private final List<Request> settingsRequests = new CopyOnWriteArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    /** A server (not yet started) that answers /settings with configLine. */
    public SettingsServer(String configLine) throws IOException {
        this.configLine = configLine;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/settings", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                settingsRequests.add(read(exchange));
                String line = SettingsServer.this.configLine;
                answer(exchange, line == null ? "" : line);
            }
        });
        server.createContext("/receiver", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = read(exchange);
                synchronized (received) {
                    received.add(request);
                    received.notifyAll();
                }
                answer(exchange, "OK");
            }
        });
    }

    public SettingsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/settings */
    public String settingsUrl() {
        return "http://127.0.0.1:" + getPort() + "/settings";
    }

    /** http://127.0.0.1:PORT/receiver */
    public String receiverUrl() {
        return "http://127.0.0.1:" + getPort() + "/receiver";
    }

    public void setConfigLine(String configLine) {
        this.configLine = configLine;
    }

    public String getConfigLine() {
        return configLine;
    }

    /** Requests /settings got, oldest first. */
    public List<Request> getSettingsRequests() {
        return Collections.unmodifiableList(settingsRequests);
    }

    /** Reports /receiver got, oldest first. */
    public List<Request> getReceived() {
        return Collections.unmodifiableList(received);
    }

    /** Waits until /receiver has got at least count reports; false on timeout. The app sends from its own threads. */
    public boolean awaitReceived(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                received.wait(left);
            }
        }
        return true;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                query == null ? "" : query, new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
