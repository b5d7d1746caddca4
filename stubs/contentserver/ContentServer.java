// Stand-in for the content server: answers the app's api/images requests from the catalogue on disk.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Pictures are served under images/ with URLs built from the request's Host. The catalogue
 * folder is the system property "playtime.catalogue" (default stubs/contentserver/catalogue).
 */
public class ContentServer {
    private static final String[] TREE_KEYS = {"categories", "drawingCategories", "puzzleCategories"};

    private final HttpServer server;
    private final File directory;
    private final JsonObject catalogue;

    private ContentServer(int port) throws IOException {
        directory = new File(System.getProperty("playtime.catalogue", "stubs/contentserver/catalogue"));
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(directory, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3050);
        System.out.println("Content server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] answer;
        try {
            JsonObject body = method.equals("POST") ? JsonParser.parseString(new String(
                    exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            switch (method + " " + path) {
                case "POST /api/images/getList":
                    answer = getList(body.get("type").getAsString(), base);
                    break;
                case "POST /api/images/getStamp":
                    answer = getStamp(body.get("type").getAsString(), base);
                    break;
                case "GET /api/images/getTree":
                    answer = getTree();
                    break;
                case "POST /api/images/getRemovedList":
                    answer = getRemovedList(body.get("fromDate").getAsString());
                    break;
                default:
                    File file = new File(directory, path.substring(path.lastIndexOf('/') + 1));
                    if (method.equals("GET") && path.startsWith("/images/") && file.isFile()) {
                        answer = Files.readAllBytes(file.toPath());
                        contentType = path.endsWith(".svg") ? "image/svg+xml" : "image/png";
                    } else {
                        status = 404;
                        answer = "Not found".getBytes(StandardCharsets.UTF_8);
                    }
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The catalogue's pictures of one type, their file names turned into URLs. */
    private JsonArray pictures(String key, String type, String base) {
        JsonArray result = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray(key)) {
            JsonObject picture = element.getAsJsonObject().deepCopy();
            if (picture.remove("type").getAsString().equals(type)) {
                picture.addProperty("path", base + picture.get("path").getAsString());
                picture.addProperty("thumbnailPath", base + picture.get("thumbnailPath").getAsString());
                result.add(picture);
            }
        }
        return result;
    }

    private int freeCount(String type) {
        JsonElement count = catalogue.getAsJsonObject("freeCounts").get(type);
        return count == null ? 0 : count.getAsInt();
    }

    private byte[] getList(String type, String base) {
        JsonObject answer = new JsonObject();
        answer.addProperty("freeCount", freeCount(type));
        answer.add("images", pictures("images", type, base));
        return bytes(answer);
    }

    /** Stamps of one type, one object per group: [{"group": [stamps]}, ...]. */
    private byte[] getStamp(String type, String base) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement element : pictures("stamps", type, base)) {
            String group = element.getAsJsonObject().remove("group").getAsString();
            groups.computeIfAbsent(group, g -> new JsonArray()).add(element);
        }
        JsonArray images = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.add(entry.getKey(), entry.getValue());
            images.add(group);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("freeCount", freeCount(type));
        answer.add("images", images);
        return bytes(answer);
    }

    /** Coloring, drawing and puzzle trees: the categories and sub-categories that hold pictures of that type. */
    private byte[] getTree() {
        JsonObject answer = new JsonObject();
        for (int type = 0; type < TREE_KEYS.length; type++) {
            JsonArray categories = new JsonArray();
            for (JsonElement element : catalogue.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                if (!holds(type, "category", category.get("category"))) {
                    continue;
                }
                JsonArray subCategories = new JsonArray();
                for (JsonElement subCategory : category.getAsJsonArray("subCategories")) {
                    if (holds(type, "subCategory", subCategory.getAsJsonObject().get("subCategory"))) {
                        subCategories.add(subCategory);
                    }
                }
                category.remove("subCategories");
                if (!subCategories.isEmpty()) {
                    category.add("subCategories", subCategories);
                }
                categories.add(category);
            }
            answer.add(TREE_KEYS[type], categories);
        }
        return bytes(answer);
    }

    private boolean holds(int type, String field, JsonElement value) {
        for (JsonElement element : catalogue.getAsJsonArray("images")) {
            JsonObject picture = element.getAsJsonObject();
            if (picture.get("type").getAsInt() == type && value.equals(picture.get(field))) {
                return true;
            }
        }
        return false;
    }

    /** Pictures removed on or before fromDate (MM.dd.yyyy). */
    private byte[] getRemovedList(String fromDate) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
        format.setLenient(false);
        Date from = format.parse(fromDate);
        JsonArray images = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("removed")) {
            JsonObject removed = element.getAsJsonObject();
            if (!format.parse(removed.get("date").getAsString()).after(from)) {
                JsonObject image = new JsonObject();
                image.add("id", removed.get("id"));
                images.add(image);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("images", images);
        return bytes(answer);
    }

    private static byte[] bytes(JsonObject answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }
}
