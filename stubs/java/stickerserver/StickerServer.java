package stickerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Working replacement for the sticker server the app talks to (Api/Config.java), for runs and
 * tests on this machine. It serves stubs/server: data.json (packs, stickers, GIFs) and the image
 * files under files/. Votes and downloads are counted in memory and show in the next listing.
 * <ul>
 * <li>api.php: every sticker as a row with its pack's fields ({"data": [...]}); with idioma=, the
 * GIFs instead.</li>
 * <li>votos.php?id=, actualizar-votos.php?id=: one vote more for that sticker or GIF.</li>
 * <li>descargas.php?id=: one download more for that pack.</li>
 * <li>anything else: the file of that path under files/.</li>
 * </ul>
 * Run on its own: mvn -q compile exec:java -Dexec.mainClass=stickerserver.StickerServer -Dsticker.port=8080
 */
public class StickerServer {

    private final HttpServer server;
    private final Path files;
    private final JsonObject data;

    public StickerServer(Path dir, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve("data.json"))) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        files = dir.resolve("files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the app's Config.FileEntry takes, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        switch (path) {
            case "/api.php":
                body = json(query.containsKey("idioma") ? list("gifs") : stickerRows());
                break;
            case "/votos.php":
                body = json(count("stickers", "votos", query.get("id")));
                break;
            case "/actualizar-votos.php":
                body = json(count("gifs", "votos", query.get("id")));
                break;
            case "/descargas.php":
                body = json(count("packs", "descargas", query.get("id")));
                break;
            default:
                Path file = files.resolve(path.substring(1)).normalize();
                body = file.startsWith(files) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonArray stickerRows() {
        Map<Integer, JsonObject> packs = new HashMap<>();
        for (JsonElement pack : list("packs")) packs.put(pack.getAsJsonObject().get("id").getAsInt(), pack.getAsJsonObject());
        JsonArray rows = new JsonArray();
        for (JsonElement element : list("stickers")) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            JsonObject pack = packs.get(row.get("cat_id").getAsInt());
            row.addProperty("category_name", pack.get("name").getAsString());
            row.addProperty("category_image", pack.get("image").getAsString());
            row.addProperty("path", pack.get("path").getAsString());
            row.addProperty("descargas", pack.get("descargas").getAsString());
            row.addProperty("size", files.resolve("stickers/" + row.get("image").getAsString()).toFile().length());
            rows.add(row);
        }
        return rows;
    }

    /** Adds one to the counter of the entry with that id; null when there is none. */
    private JsonObject count(String list, String counter, String id) {
        for (JsonElement element : list(list)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("id").getAsString().equals(id)) {
                entry.addProperty(counter, entry.get(counter).getAsInt() + 1);
                return entry;
            }
        }
        return null;
    }

    private static byte[] json(JsonElement data) {
        if (data == null) return null;
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        StickerServer server = new StickerServer(Paths.get(System.getProperty("sticker.data", "stubs/server")),
                Integer.getInteger("sticker.port", 8080));
        System.out.println("Sticker server at " + server.url());
    }
}
