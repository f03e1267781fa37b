package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend: a small HTTP server on 127.0.0.1 with the endpoints that the
 * app calls. It keeps the users it issues tokens to, the settings it answers the
 * metadata with, and what it is sent; every answer is made from that state.
 */
public class BackendServer {
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** One call: its path, JSON body and the user its bearer token names (null when none). */
    public static class Request {
        public final String path;
        public final JSONObject body;
        public final User user;
        public final Map<String, String> headers;
        /** The query string's parameters (GET calls such as the GIF search carry them). */
        public Map<String, String> query = Map.of();

        Request(String path, JSONObject body, User user, Map<String, String> headers) {
            this.path = path;
            this.body = body;
            this.user = user;
            this.headers = headers;
        }
    }

    /** An answer with an HTTP status other than 200, in the app's error shape. */
    public static class Failure extends Exception {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class User {
        public final String userId;
        public String token;
        public String refreshToken;
        public boolean loggedIn;
        public final JSONObject profile = new JSONObject();
        public final CopyOnWriteArrayList<Long> launches = new CopyOnWriteArrayList<>();

        User(String userId) {
            this.userId = userId;
            newTokens();
        }

        void newTokens() {
            token = "t-" + UUID.randomUUID();
            refreshToken = "r-" + UUID.randomUUID();
        }
    }

    private static BackendServer running;

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The metadata settings: maintenance switch and message, reporting, editor, languages, tabs, ... */
    public final JSONObject settings = new JSONObject();
    /** Every call received, newest last: "path body". */
    public final CopyOnWriteArrayList<String> calls = new CopyOnWriteArrayList<>();
    /** Videos, likes, follows, reports (HomeEndpoints). */
    public final HomeEndpoints home = new HomeEndpoints(this);
    final UploadEndpoints uploads = new UploadEndpoints(this);
    /** Tokens the server no longer accepts: any call that carries one is answered 401. */
    private final java.util.Set<String> expiredTokens = ConcurrentHashMap.newKeySet();
    /** The videos, users, sounds, sections, banners and GIFs that lists and searches answer from. */
    public final Catalog catalog = new Catalog();
    /** Posted videos in the Video shape the app reads, oldest first (UploadEndpoints). */
    public final CopyOnWriteArrayList<JSONObject> videos = new CopyOnWriteArrayList<>();
    /** Analytics events received (EventEndpoints). */
    public final CopyOnWriteArrayList<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Creators' live sessions: channelId, videoId, sessionId, userId, state (LiveEndpoints). */
    public final CopyOnWriteArrayList<JSONObject> liveSessions = new CopyOnWriteArrayList<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        resetSettings();
        catalog.posted = home::posted;
        catalog.poster = home::poster;
        new AppEndpoints(this).register();
        home.register();
        new ProfileEndpoints(this).register();
        new ChatEndpoints(this).register();
        new AuthEndpoints(this).register();
        new OnboardingEndpoints(this).register();
        new EditorEndpoints(this).register();
        new SearchEndpoints(this).register();
        new VideoListEndpoints(this).register();
        new SoundEndpoints(this).register();
        uploads.register();
        new EventEndpoints(this).register();
        new LiveEndpoints(this).register();
    }

    /**
     * The one server of this process, on the port of the app's base-URL setting (system property
     * lantelix.api.base, read by AppConstants) or, without one, on a free port that the setting is
     * then pointed at.
     */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            String base = System.getProperty("lantelix.api.base");
            running = new BackendServer(base == null ? 0 : URI.create(base).getPort());
            running.server.start();
            System.setProperty("lantelix.api.base", running.baseUrl());
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A context that takes raw requests (not JSON), such as the signed file targets. */
    public void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** Back to a fresh server state: no users, no calls, settings as at start. */
    public void reset() {
        users.clear();
        calls.clear();
        expiredTokens.clear();
        catalog.clear();
        videos.clear();
        events.clear();
        liveSessions.clear();
        resetSettings();
        home.reset();
    }

    private void resetSettings() {
        try {
            for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                keys.next();
                keys.remove();
            }
            settings.put("maintenance_mode", false);
            settings.put("msg", "");
            settings.put("reporting", new JSONObject().put("footerText", "").put("videoReportTypes", new JSONArray()));
            settings.put("video_editor", new JSONObject());
            settings.put("lang", new JSONArray());
            settings.put("categories", new JSONArray());
            settings.put("force_update", false);
            settings.put("allow_inapp_update", false);
            settings.put("allow_inapp_review", false);
            settings.put("tabMeta", new JSONObject().put("onLaunch", "").put("tabs", new JSONObject()));
            settings.put("onBoarding", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Expires the user's access token, and the refresh token too if asked; the user gets new ones. */
    public void expireTokens(User user, boolean refreshTokenToo) {
        String refreshToken = user.refreshToken;
        expiredTokens.add(user.token);
        if (refreshTokenToo) {
            expiredTokens.add(refreshToken);
        }
        user.newTokens();
        if (!refreshTokenToo) {
            user.refreshToken = refreshToken;
        }
    }

    public User newGuest() {
        User user = new User("g" + (users.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8));
        users.put(user.userId, user);
        return user;
    }

    /** The user whose access or refresh token this is (the app sends either as identity). */
    public User userForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.token) || token.equals(user.refreshToken)) {
                return user;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer;
        try {
            String text = read(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            Map<String, String> headers = new ConcurrentHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            calls.add(path + " " + body);
            if (token != null && expiredTokens.contains(token)) {
                throw new Failure(401, "Your session has expired. Please log in again.");
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                throw new Failure(404, "No such endpoint: " + path);
            }
            Request request = new Request(path, body, userForToken(token), headers);
            request.query = query(exchange.getRequestURI().getRawQuery());
            answer = handler.handle(request);
        } catch (Failure failure) {
            status = failure.status;
            answer = error(failure.status, failure.getMessage());
        } catch (Exception e) {
            status = 400;
            answer = error(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new ConcurrentHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(java.net.URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The signed-in caller, or a 401 in the app's error shape. */
    public static User requireUser(Request request) throws Failure {
        if (request.user == null) {
            throw new Failure(401, "Your session has expired. Please log in again.");
        }
        return request.user;
    }
}
