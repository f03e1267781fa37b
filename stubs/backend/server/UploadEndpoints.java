package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload endpoints of the backend stand-in: upload grants with signed PUT
 * targets under /files/, which keep the bytes and serve them again (with Range), the upload status
 * and the post of a video, which joins the server's {@link BackendServer#videos}, with a sound made
 * of its own audio when it has one.
 */
class UploadEndpoints {
    private final BackendServer server;
    /** transactionId -> {fileType: fileName} of the files the grant named. */
    private final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    /** fileName -> bytes received by PUT. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    UploadEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/upload/urls", this::urls);
        server.route("/upload/status", this::status);
        server.route("/videos/uploadVideoMetadata", this::metadata);
        server.context("/files/", this::file);
    }

    private JSONObject grant(String userId, JSONObject resourceMap) throws Exception {
        String transactionId = "tx-" + UUID.randomUUID();
        JSONObject named = new JSONObject();
        JSONArray uploadFiles = new JSONArray();
        for (Iterator<String> types = resourceMap.keys(); types.hasNext(); ) {
            String type = types.next();
            String fileName = userId + "_" + type + "_" + UUID.randomUUID().toString().substring(0, 8)
                    + "." + resourceMap.getString(type);
            named.put(type, fileName);
            uploadFiles.put(new JSONObject().put("fileType", type).put("fileName", fileName)
                    .put("signedUrl", server.baseUrl() + "/files/" + fileName));
        }
        transactions.put(transactionId, named);
        return new JSONObject().put("success", true).put("transactionId", transactionId).put("uploadFiles", uploadFiles);
    }

    private JSONObject urls(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        return grant(user.userId, request.body.getJSONObject("resourceMap"));
    }

    /**
     * "success" is accepted when every file of the transaction arrived; "error" (or a file that did
     * not arrive) answers a new grant for the files named in resourceMap.
     */
    private JSONObject status(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONObject named = transactions.get(request.body.getString("transactionId"));
        if (named == null) {
            throw new BackendServer.Failure(404, "Unknown transaction");
        }
        boolean complete = true;
        for (Iterator<String> types = named.keys(); types.hasNext(); ) {
            complete &= files.containsKey(named.getString(types.next()));
        }
        if (complete && "success".equals(request.body.optString("status"))) {
            JSONObject links = new JSONObject();
            for (Iterator<String> types = named.keys(); types.hasNext(); ) {
                String type = types.next();
                links.put(type, server.baseUrl() + "/files/" + named.getString(type));
            }
            return new JSONObject().put("success", true).put("transactionId", request.body.getString("transactionId"))
                    .put("uploadFileNames", links);
        }
        JSONObject answer = grant(user.userId, request.body.optJSONObject("resourceMap") == null
                ? new JSONObject() : request.body.getJSONObject("resourceMap"));
        return answer.put("success", false);
    }

    /**
     * Posts the video: its files must have been uploaded; it is listed in the Video shape the app reads.
     * The server refuses posts while it is in maintenance.
     */
    private JSONObject metadata(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        if (server.settings.optBoolean("maintenance_mode")) {
            throw new BackendServer.Failure(503, server.settings.optString("msg"));
        }
        JSONObject body = request.body;
        String fileName = body.getString("fileName");
        if (!files.containsKey(fileName)) {
            throw new BackendServer.Failure(400, "The video file was not uploaded");
        }
        String videoId = "v-" + UUID.randomUUID().toString().substring(0, 12);
        JSONObject video = new JSONObject();
        video.put("id", videoId);
        video.put("userId", user.userId);
        String soundId = body.optString("soundId");
        if (soundId.isEmpty()) {
            // Its own audio: a sound of the uploaded audio file, named after its poster (the app sends no name).
            soundId = "s-" + videoId;
            server.catalog.addSound(soundId, user.profile.optString("username"), user.userId)
                    .put("url", server.baseUrl() + "/files/" + body.optString("soundFileName"));
        }
        video.put("soundId", soundId);
        video.put("videoUrl", server.baseUrl() + "/files/" + fileName);
        video.put("hls", false);
        video.put("thumbUrl", server.baseUrl() + "/files/" + body.optString("thumbFileName"));
        video.put("watermarkUrl", server.baseUrl() + "/files/" + fileName);
        video.put("description", body.optString("description"));
        video.put("categoryId", body.optInt("category"));
        video.put("privacyMode", body.optInt("visibility", 2));
        // A duet or reaction is of the kind its original allows (for one, the app sends its hidden choice, 0).
        JSONObject original = server.home.find(body.optString("originalVideoId"));
        video.put("reaction", original == null ? body.optInt("reaction") : original.optInt("reaction"));
        video.put("originalVideoId", body.optString("originalVideoId"));
        video.put("language", body.optInt("language"));
        video.put("taggedUsers", body.optJSONObject("taggedUsers") == null ? new JSONObject() : body.getJSONObject("taggedUsers"));
        video.put("viewCount", 0).put("likeCount", 0).put("shareCount", 0).put("reactionCount", 0).put("liked", false);
        video.put("createdAt", System.currentTimeMillis());
        server.videos.add(video);
        return new JSONObject().put("videoId", videoId).put("visibility", video.getInt("privacyMode"));
    }

    /** PUT keeps the bytes (answers 200); GET serves them, a "Range: bytes=a-b" part with 206. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        server.calls.add(exchange.getRequestMethod() + " /files/" + name);
        if ("PUT".equals(exchange.getRequestMethod())) {
            files.put(name, read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        byte[] bytes = files.get(name);
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0]);
            if (!parts[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
