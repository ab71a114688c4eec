package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the market's server, which can't be had here: a small HTTP server on this machine
 * answering from a data file (stubs/market.json): apps[?word=|publisher=|related=ID],
 * app?id=|package=, download?id= (apkSize bytes made from the id, Range honoured,
 * sent at about 2 MB/s as over a network).
 */
public class MarketServer {

    public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
        final JSONArray apps = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, apps);
            } catch (JSONException | InterruptedException e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONArray apps) throws IOException, JSONException, InterruptedException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String path = exchange.getRequestURI().getPath();
        JSONObject app = find(apps, query.get("id"), query.get("package"));
        if (path.equals("/apps")) {
            JSONObject related = find(apps, query.get("related"), null);
            JSONArray list = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject a = apps.getJSONObject(i);
                if (a.getString("displayName").contains(query.getOrDefault("word", ""))
                        && a.getString("publisherName").equals(query.getOrDefault("publisher", a.getString("publisherName")))
                        && (!query.containsKey("related") || related != null && a != related
                        && a.getString("category").equals(related.getString("category")))) {
                    list.put(withUrls(a, base));
                }
            }
            send(exchange, list.toString());
        } else if (app == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (path.equals("/app")) {
            send(exchange, withUrls(app, base).toString());
        } else if (path.equals("/download")) {
            long size = app.getLong("apkSize");
            String range = exchange.getRequestHeaders().getFirst("Range");
            long from = range == null ? 0 : Long.parseLong(range.substring(6, range.indexOf('-')));
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
            byte[] chunk = new byte[16384];
            for (long pos = from; pos < size; pos += chunk.length) {
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = (byte) (app.getString("id").hashCode() + pos + i);
                }
                exchange.getResponseBody().write(chunk, 0, (int) Math.min(chunk.length, size - pos));
                Thread.sleep(8);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static JSONObject find(JSONArray apps, String id, String packageName) throws JSONException {
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            if (a.getString("id").equals(id) || a.getString("packageName").equals(packageName)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject withUrls(JSONObject app, String base) throws JSONException {
        String url = base + "download?id=" + app.getString("id");
        return new JSONObject(app.toString()).put("url", url).put("downloadUrl", url);
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
