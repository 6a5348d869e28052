// Replacement for the ad-config server and the ringtone API, which can't be had here: one small
// server on 127.0.0.1:80 that answers both from one JSON data file (system property stubs.data,
// by default stubs/data.json), read anew for each request, and serves the files beside it.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

    /** Starts the server, unless one already listens on the port. */
    public static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    static void answer(HttpExchange exchange) throws IOException {
        File dataFile = new File(System.getProperty("stubs.data", "stubs/data.json"));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        int status = 200;
        byte[] body;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            if (path.equals("/addmob_admin/api.php")) {
                JSONObject config = data.getJSONObject("configs").optJSONObject(String.valueOf(params.get("package_name")));
                status = config == null ? 404 : 200;
                body = String.valueOf(config == null ? "no config for this package" : config).getBytes("UTF-8");
            } else if (path.equals("/getCategories")) {
                body = new JSONObject().put("categories", data.getJSONArray("categories")).toString().getBytes("UTF-8");
            } else if (path.equals("/getRecentRingtones")) {
                JSONArray all = data.getJSONObject("ringtones").optJSONArray(String.valueOf(params.get("categoryId")));
                JSONArray page = new JSONArray();
                int start = Integer.parseInt(params.get("start"));
                int end = start + Integer.parseInt(params.get("limit"));
                for (int i = start; all != null && i < Math.min(end, all.length()); i++) {
                    page.put(all.get(i));
                }
                body = new JSONObject().put("ringtones", page).toString().getBytes("UTF-8");
            } else {
                File file = new File(dataFile.getAbsoluteFile().getParentFile(), new File(path).getName());
                status = file.isFile() ? 200 : 404;
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(encoded).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return params;
    }
}
