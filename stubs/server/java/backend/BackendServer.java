package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces the app's REST back end and radio stream, which can't be had here. It serves the
 * endpoints the app calls under /api/ (dashboard, live stream, announcements, notifications,
 * testimonies, geo locations) and small web pages under /pages/, from the data in
 * stubs/server/data.json, and a generated tone as the radio stream under /radio/. Changes (view
 * counts, new testimonies) live in memory until the server stops.
 */
public class BackendServer {

    private final HttpServer server;
    private final JsonObject data;

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendServer backend = new BackendServer(server, data);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        start(port, dataFile);
        System.out.println("backend listening on http://localhost:" + port + "/api/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        String[] parts = path.split("/");
        // parts: "", "api" or "pages", then the rest of the path
        String route = path.startsWith("/api/") ? path.substring(5) : "";

        if (path.startsWith("/pages/") && parts.length == 3 && data.getAsJsonObject("pages").has(parts[2])) {
            send(exchange, 200, "text/html; charset=utf-8", data.getAsJsonObject("pages").get(parts[2]).getAsString());
        } else if (path.equals("/radio/stream.wav")) {
            send(exchange, 200, "audio/wav", radio());
        } else if (method.equals("POST") && route.equals("Testimonies/AddTestimony")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            addTestimony(exchange, parseForm(body));
        } else if (!method.equals("GET")) {
            sendJson(exchange, 404, error("Not found"));
        } else if (route.equals("Dashboard/GetDashboardData")) {
            sendJson(exchange, 200, data.get("dashboard"));
        } else if (route.equals("Dashboard/livestreaming")) {
            sendJson(exchange, 200, data.get("livestream"));
        } else if (route.equals("Announcements/GetAnnouncements")) {
            sendJson(exchange, 200, page(data.getAsJsonArray("announcements"), query));
        } else if (route.equals("Announcements/GetNotifications")) {
            sendJson(exchange, 200, page(data.getAsJsonArray("notifications"), query));
        } else if (route.equals("Testimonies/GetTestimonies")) {
            sendJson(exchange, 200, page(data.getAsJsonArray("testimonies"), query));
        } else if (route.equals("GeoLocations/GetGeoLocations")) {
            sendJson(exchange, 200, data.get("geolocations"));
        } else if (route.startsWith("Announcements/FindAnnouncementById/") && parts.length == 5) {
            JsonObject announcement = findById(data.getAsJsonArray("announcements"), parts[4]);
            if (announcement == null) {
                sendJson(exchange, 404, error("Announcement not found"));
            } else {
                sendJson(exchange, 200, announcement);
            }
        } else if (route.startsWith("Testimonies/IncrementViews/") && parts.length == 5) {
            JsonObject testimony = findById(data.getAsJsonArray("testimonies"), parts[4]);
            if (testimony == null) {
                sendJson(exchange, 404, error("Testimony not found"));
            } else {
                int views = testimony.get("views").getAsInt() + 1;
                testimony.addProperty("views", views);
                JsonObject result = new JsonObject();
                result.addProperty("status", true);
                result.addProperty("views", views);
                sendJson(exchange, 200, result);
            }
        } else {
            sendJson(exchange, 404, error("Not found"));
        }
    }

    /** Stores the posted testimony first in the list, with the next id, today's date and no views. */
    private void addTestimony(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (isBlank(form.get("Name")) || isBlank(form.get("Title")) || isBlank(form.get("Testimony"))) {
            sendJson(exchange, 400, error("Name, Title and Testimony are required"));
            return;
        }
        JsonArray testimonies = data.getAsJsonArray("testimonies");
        int id = 0;
        for (JsonElement element : testimonies) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        id++;
        JsonObject testimony = new JsonObject();
        testimony.addProperty("id", id);
        testimony.addProperty("date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)));
        testimony.addProperty("name", form.get("Name"));
        testimony.addProperty("title", form.get("Title"));
        testimony.addProperty("testimony", form.get("Testimony"));
        testimony.addProperty("views", 0);
        for (String field : new String[]{"Phone", "Address", "Email", "Category", "Attachment"}) {
            if (form.containsKey(field)) {
                testimony.addProperty(field.toLowerCase(Locale.US), form.get(field));
            }
        }
        JsonArray updated = new JsonArray();
        updated.add(testimony);
        updated.addAll(testimonies);
        data.add("testimonies", updated);

        JsonObject result = new JsonObject();
        result.addProperty("status", true);
        result.addProperty("id", id);
        sendJson(exchange, 200, result);
    }

    /** The items from offset, at most limit of them (defaults 0 and 20). */
    private static JsonArray page(JsonArray items, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && i < offset + limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static JsonObject findById(JsonArray items, String id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", false);
        error.addProperty("message", message);
        return error;
    }

    /** Stands in for the radio station's stream: ten seconds of a 440 Hz tone, 8 kHz 16-bit mono WAV. */
    private static byte[] radio() {
        int samples = 8000 * 10;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
