// Stand-in for the incident portal server behind StringConstants.BASE_API (not reachable here).
// Serves the four JSON calls of NetworkInterface on loopback (127.0.0.1, a free port) with the
// JDK's HTTP server: logs in the accounts it was started with (a random token per user), stores
// reported incidents (place, test mode, time, increasing ids), lists a user's incidents with day,
// month and an address described from the reported place, and stores photos whose Base64 decodes
// to an image of the declared type for an incident of the token's user. The web pages (map, info,
// register, profile) are not served.
package com.android.spillcenter.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PortalServer {

    /** One reported incident. */
    public static class Incident {
        public final String id;
        public final String user;
        public final double lat;
        public final double lon;
        public final boolean testMode;
        public final Date time;
        public final List<byte[]> photos = new ArrayList<>();

        Incident(String id, String user, double lat, double lon, boolean testMode, Date time) {
            this.id = id;
            this.user = user;
            this.lat = lat;
            this.lon = lon;
            this.testMode = testMode;
            this.time = time;
        }
    }

    private final HttpServer server;
    private final Map<String, String> accounts;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Incident> incidents = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001;

    private PortalServer(Map<String, String> accounts) throws IOException {
        this.accounts = new HashMap<>(accounts);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/jsapi/3.0/", this::handle);
        server.start();
    }

    public static PortalServer start(Map<String, String> accounts) throws IOException {
        return new PortalServer(accounts);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The incidents stored so far, oldest first. */
    public synchronized List<Incident> incidents() {
        return Collections.unmodifiableList(new ArrayList<>(incidents.values()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply = error("POST only");
                } else if (path.endsWith("/login.php")) {
                    reply = login(body);
                } else if (path.endsWith("/reportIncident.json")) {
                    reply = report(body);
                } else if (path.endsWith("/incidentHistory.php")) {
                    reply = history(body);
                } else if (path.endsWith("/incidentPhoto.php")) {
                    reply = photo(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (RuntimeException e) {
            reply = error("Bad request");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(JsonObject body) {
        String user = text(body, "userName");
        String password = text(body, "passwd");
        if (user.isEmpty() || password.isEmpty()) {
            return error("Please enter user name and password");
        }
        if (!password.equals(accounts.get(user))) {
            return error("Wrong user name or password");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user);
        JsonObject reply = ok();
        reply.addProperty("token", token.toString());
        return reply;
    }

    private JsonObject report(JsonObject body) {
        String user = tokens.get(text(body, "token"));
        if (user == null) {
            return error("Invalid token");
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(text(body, "Lat"));
            lon = Double.parseDouble(text(body, "Lon"));
        } catch (NumberFormatException e) {
            return error("Invalid location");
        }
        String id = String.valueOf(nextId++);
        incidents.put(id, new Incident(id, user, lat, lon,
                Boolean.parseBoolean(text(body, "testmode")), new Date()));
        JsonObject reply = ok();
        reply.addProperty("incidentId", id);
        return reply;
    }

    private JsonObject history(JsonObject body) {
        String user = tokens.get(text(body, "token"));
        if (user == null) {
            return error("Invalid token");
        }
        SimpleDateFormat day = new SimpleDateFormat("d", Locale.US);
        SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US);
        JsonArray list = new JsonArray();
        for (Incident incident : incidents.values()) {
            if (incident.user.equals(user)) {
                JsonObject item = new JsonObject();
                item.addProperty("incidentId", incident.id);
                item.addProperty("day", day.format(incident.time));
                item.addProperty("month", month.format(incident.time));
                item.addProperty("address", String.format(Locale.US, "Lat %.2f, Lon %.2f",
                        incident.lat, incident.lon));
                list.add(item);
            }
        }
        JsonObject reply = ok();
        reply.add("incidents", list);
        return reply;
    }

    private JsonObject photo(JsonObject body) {
        String user = tokens.get(text(body, "token"));
        Incident incident = incidents.get(text(body, "incidentId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        if (user == null || incident == null || !incident.user.equals(user)) {
            return reply;
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(text(body, "Base64Image"));
        } catch (IllegalArgumentException e) {
            return reply;
        }
        if (!isImage(image, text(body, "MIMEtype"))) {
            return reply;
        }
        incident.photos.add(image);
        reply.addProperty("success", true);
        return reply;
    }

    /** Whether the bytes start with the signature of the declared type (PNG or JPEG). */
    private static boolean isImage(byte[] data, String mimeType) {
        byte[] signature;
        if ("image/png".equals(mimeType)) {
            signature = new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        } else if ("image/jpeg".equals(mimeType)) {
            signature = new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff};
        } else {
            return false;
        }
        if (data.length <= signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (data[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("error", message);
        return reply;
    }
}
