/*
 * Stand-in for the HackGuard backend that the probe's Messenger talks to at
 * MessengerConstants.BASE_URL: an HTTPS server on loopback with a certificate made at start.
 * It speaks the protocol Messenger and MessengerConstants define: the two-step AES handshake on
 * "beginsession", then "api/ping", "api/update" and "api/workeralert" with the session's key.
 */
package net.fenmetor.hackguardenterprise.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HeldCertificate certificate;
    private final HandshakeCertificates serverCertificates;
    private HttpsServer server;
    private int port;

    /** sessionID -> the server's handshake key, until the second step replaces it. */
    private final Map<String, String> handshakeKeys = new ConcurrentHashMap<>();
    /** sessionID -> the client's key, once the handshake completed. */
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> deviceInfo = new ConcurrentHashMap<>();
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> pings = Collections.synchronizedList(new ArrayList<>());

    private BackendServer() {
        certificate = new HeldCertificate.Builder()
                .commonName("localhost")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .build();
        serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.port = 0;
        backend.up();
        return backend;
    }

    /** Serves (again) on the same port; the sessions and what was received are kept. */
    public synchronized void up() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Stops serving: connections are refused until up() is called. */
    public synchronized void down() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public void stop() {
        down();
    }

    public String baseUrl() {
        return "https://localhost:" + port + "/";
    }

    /** Trusts this server's certificate for HttpsURLConnection, as a device trusts its backend. */
    public void installTrust() {
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .build();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
    }

    public List<String> sessions() {
        return new ArrayList<>(sessionKeys.keySet());
    }

    public void forgetSessions() {
        handshakeKeys.clear();
        sessionKeys.clear();
    }

    /** Device info last sent with "update", by session. */
    public JsonObject deviceInfo(String sessionId) {
        return deviceInfo.get(sessionId);
    }

    /** Sessions of the pings received, in order. */
    public List<String> pings() {
        return new ArrayList<>(pings);
    }

    /** Events received at workeralert, in order. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        try {
            JsonObject request = GSON.fromJson(readBody(exchange.getRequestBody()), JsonObject.class);
            switch (path) {
                case "/beginsession":
                    reply = beginSession(request);
                    break;
                case "/api/ping":
                case "/api/update":
                case "/api/workeralert":
                    reply = api(path, request);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (RuntimeException e) {
            reply = error("bad request: " + e);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject beginSession(JsonObject request) throws IOException {
        String action = string(request, "action");
        if ("BEGIN_HANDSHAKE".equals(action)) {
            String sessionId = UUID.randomUUID().toString();
            String key = newKey();
            handshakeKeys.put(sessionId, key);
            JsonObject reply = new JsonObject();
            reply.addProperty("encrypt_token", key);
            reply.addProperty("sessionID", sessionId);
            return reply;
        }
        if ("SECOND_HANDSHAKE".equals(action)) {
            String sessionId = string(request, "sessionID");
            String key = sessionId == null ? null : handshakeKeys.remove(sessionId);
            if (key == null) {
                return error("unknown session");
            }
            JsonObject info = decrypt(request, key);
            if (info == null || string(info, "encrypt_token") == null) {
                return error("cannot decrypt");
            }
            String clientKey = string(info, "encrypt_token");
            info.remove("encrypt_token");
            sessionKeys.put(sessionId, clientKey);
            deviceInfo.put(sessionId, info);
            JsonObject inner = new JsonObject();
            inner.addProperty("sessionID", sessionId);
            return encrypt(GSON.toJson(inner), clientKey);
        }
        return error("unknown action");
    }

    private JsonObject api(String path, JsonObject request) {
        String sessionId = string(request, "sessionID");
        String key = sessionId == null ? null : sessionKeys.get(sessionId);
        if (key == null) {
            return error("unknown session");
        }
        JsonObject message = decrypt(request, key);
        if (message == null) {
            return error("cannot decrypt");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionID", sessionId);
        if (path.endsWith("ping")) {
            pings.add(sessionId);
            reply.addProperty("pong", System.currentTimeMillis());
        } else if (path.endsWith("update")) {
            deviceInfo.put(sessionId, message);
            reply.addProperty("updated", message.size());
        } else {
            events.add(message);
            reply.addProperty("received", events.size());
        }
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull()
                ? object.get(key).getAsString() : null;
    }

    private static String newKey() throws IOException {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128, new SecureRandom());
            return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Decrypts the request's "data" with "iv" and the key; null when that fails. */
    private static JsonObject decrypt(JsonObject request, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(string(request, "iv"))));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(string(request, "data")));
            return GSON.fromJson(new String(plain, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject encrypt(String text, String key) throws IOException {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
            JsonObject reply = new JsonObject();
            reply.addProperty("data", Base64.getEncoder().encodeToString(
                    cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
            reply.addProperty("iv", Base64.getEncoder().encodeToString(iv));
            return reply;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
