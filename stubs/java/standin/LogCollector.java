// Stand-in for the log collector, the outside server the logger sends its entries to and gets its
// settings from. A small in-process HTTP server on a free localhost port: it takes the logger's
// POSTs of JSON arrays, checks each entry as the collector would, keeps the accepted entries for a
// test or the example to read, serves the settings a test set per app key, and can be made to refuse.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use: {@code LogCollector c = new LogCollector().start(); LogApiConfig.setForcedUrl(c.url());}
 * then {@code c.awaitEntries(n, ms)} or {@code c.received()}, and {@code c.stop()}.
 * <p>
 * Paths: {@code POST /{version}/log} with a JSON array of entries, and
 * {@code GET /{version}/appkeys/{appKey}/settings}. Answers carry
 * {@code {"header": {"isSuccessful", "resultCode", "resultMessage"}}}.
 */
public class LogCollector {
    /** Fields the collector needs in every entry. */
    private static final String[] REQUIRED = {"projectName", "projectVersion", "logVersion", "logType", "logLevel", "body"};
    private static final Pattern LOG_PATH = Pattern.compile("/[^/]+/log");
    private static final Pattern SETTINGS_PATH = Pattern.compile("/[^/]+/appkeys/([^/]+)/settings");

    private final List<JSONObject> received = new ArrayList<>();
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    private volatile boolean refusing;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public LogCollector start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    reply(exchange, 400, false, 400, "Malformed JSON: " + e.getMessage(), null);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The base address to give to LogApiConfig.setForcedUrl. */
    public URL url() {
        try {
            return new URL("http://127.0.0.1:" + server.getAddress().getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings served for the app key, in the shape SettingsResponse reads as "result". */
    public void setSettings(String appKey, JSONObject result) {
        settings.put(appKey, result);
    }

    /** While refusing, every request is answered 503 and nothing is kept. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** The accepted entries so far, in arrival order. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** Waits up to timeoutMillis until at least count entries arrived; returns what arrived. */
    public synchronized List<JSONObject> awaitEntries(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left;
        while (received.size() < count && (left = end - System.currentTimeMillis()) > 0) {
            wait(left);
        }
        return new ArrayList<>(received);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (refusing) {
            reply(exchange, 503, false, 503, "Service unavailable", null);
            return;
        }

        Matcher settingsPath = SETTINGS_PATH.matcher(path);
        if ("GET".equals(method) && settingsPath.matches()) {
            String appKey = URLDecoder.decode(settingsPath.group(1), "UTF-8");
            JSONObject result = settings.get(appKey);
            if (result == null) {
                reply(exchange, 404, false, 404, "No settings for app key " + appKey, null);
            } else {
                reply(exchange, 200, true, 0, "SUCCESS", result);
            }
            return;
        }

        if (!"POST".equals(method) || !LOG_PATH.matcher(path).matches()) {
            reply(exchange, 404, false, 404, "Unknown request " + method + " " + path, null);
            return;
        }

        JSONArray entries = new JSONArray(readBody(exchange));
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            for (String field : REQUIRED) {
                if (entry.optString(field, "").isEmpty()) {
                    reply(exchange, 400, false, 400, "Entry " + i + " has no " + field, null);
                    return;
                }
            }
        }
        synchronized (this) {
            for (int i = 0; i < entries.length(); i++) {
                received.add(entries.getJSONObject(i));
            }
            notifyAll();
        }
        reply(exchange, 200, true, 0, "SUCCESS", new JSONObject().put("count", entries.length()));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, boolean successful, int resultCode,
                              String message, JSONObject result) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("header", new JSONObject()
                    .put("isSuccessful", successful)
                    .put("resultCode", resultCode)
                    .put("resultMessage", message));
            json.putOpt("result", result);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
