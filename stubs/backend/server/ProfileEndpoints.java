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
 * Profiles, follows and profile edits of the backend stand-in (API.md §5.7, §5.8, §7). Everything is
 * kept on the users' profile objects: the User fields, "following" {userId: true}, "videos" (the
 * user's posts, Video objects with privacyMode) and "likedVideos" (Video objects); pictures PUT to a
 * signed URL are kept in memory and served back from /media/.
 */
class ProfileEndpoints {
    private final BackendServer server;
    /** Upload grants: transactionId -> {fileType: fileName}. */
    private final Map<String, JSONObject> grants = new ConcurrentHashMap<>();
    /** Files PUT to their signed URLs, by file name. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    ProfileEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/users/profileDetails", this::profileDetails);
        server.route("/users/morePostedVideos", r -> page(videosOf(user(r.body.optString("userId")), true)));
        server.route("/users/privateVideos", r -> page(videosOf(BackendServer.requireUser(r), false)));
        server.route("/users/likedVideos", r -> page(user(r.body.optString("userId")).profile.optJSONArray("likedVideos")));
        server.route("/users/followers", this::followers);
        server.route("/users/following", this::following);
        server.route("/users/follow", this::follow);
        server.route("/users/updateUsername", this::updateUsername);
        server.route("/users/socialUrls", this::socialUrls);
        server.route("/users/usernameEditable", r -> new JSONObject().put("editable", true).put("message", ""));
        server.route("/users/verifyUsername", r -> new JSONObject().put("available", ownerOf(r.body.optString("username"), r.user) == null));
        server.route("/users/updateProfile", this::updateProfile);
        server.route("/users/profilePic", r -> new JSONObject().put("profilePic", setPicture(r, "profilePic")));
        server.route("/users/coverPic", r -> new JSONObject().put("coverPic", setPicture(r, "coverPic")));
        server.route("/upload/urls", this::uploadUrls);
        server.route("/upload/status", this::uploadStatus);
        server.context("/upload/files/", this::put);
        server.context("/media/", this::media);
    }

    private BackendServer.User user(String userId) throws BackendServer.Failure {
        BackendServer.User user = server.users.get(userId);
        if (user == null) throw new BackendServer.Failure(404, "User not found");
        return user;
    }

    /** The user that holds this username, other than the caller. */
    private BackendServer.User ownerOf(String username, BackendServer.User caller) {
        for (BackendServer.User user : server.users.values()) {
            if (user != caller && username.equalsIgnoreCase(user.profile.optString("username"))) return user;
        }
        return null;
    }

    private static boolean follows(BackendServer.User follower, String userId) {
        JSONObject following = follower.profile.optJSONObject("following");
        return following != null && following.optBoolean(userId);
    }

    /** The User object of the API (§4), as the caller sees it. */
    private JSONObject userJson(BackendServer.User user, BackendServer.User caller) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"username", "firstName", "lastName", "bio", "profilePic", "coverPic", "gender", "badge"}) {
            json.put(key, user.profile.optString(key));
        }
        json.put("userId", user.userId);
        json.put("famous", user.profile.optBoolean("famous"));
        json.put("socialUrls", user.profile.optJSONObject("socialUrls") == null ? new JSONObject() : user.profile.getJSONObject("socialUrls"));
        int followers = 0;
        for (BackendServer.User other : server.users.values()) if (follows(other, user.userId)) followers++;
        JSONObject following = user.profile.optJSONObject("following");
        json.put("followerCount", followers);
        json.put("followingCount", following == null ? 0 : following.length());
        json.put("totalVideoCount", videosOf(user, true).length());
        long likes = 0;
        JSONArray videos = user.profile.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) likes += videos.getJSONObject(i).optLong("likeCount");
        json.put("videoLikeCount", likes);
        json.put("followed", caller != null && follows(caller, user.userId));
        return json;
    }

    /** The user's posts: the public ones, or the private ones. */
    private static JSONArray videosOf(BackendServer.User user, boolean published) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray videos = user.profile.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if ((video.optInt("privacyMode", 2) != 0) == published) out.put(video);
        }
        return out;
    }

    /** One VideoPage of all the videos given (the stand-in's pages end at once). */
    private JSONObject page(JSONArray videos) throws Exception {
        JSONObject users = new JSONObject();
        JSONArray list = videos == null ? new JSONArray() : videos;
        for (int i = 0; i < list.length(); i++) {
            String owner = list.getJSONObject(i).optString("userId");
            if (server.users.containsKey(owner)) users.put(owner, userJson(server.users.get(owner), null));
        }
        return new JSONObject().put("list", list).put("users", users).put("sounds", new JSONObject()).put("lastKey", "");
    }

    private JSONObject profileDetails(BackendServer.Request request) throws Exception {
        BackendServer.User user = user(request.body.optString("userId"));
        JSONObject details = userJson(user, request.user);
        details.put("emailVerified", user.profile.optBoolean("emailVerified"));
        details.put("mobileVerified", user.profile.optBoolean("mobileVerified"));
        return new JSONObject().put("data", page(videosOf(user, true))).put("userDetails", details)
                .put("followed", details.getBoolean("followed"));
    }

    private JSONObject followers(BackendServer.Request request) throws Exception {
        String userId = request.body.optString("userId");
        JSONArray list = new JSONArray();
        for (BackendServer.User other : server.users.values()) {
            if (follows(other, userId)) list.put(userJson(other, request.user));
        }
        return new JSONObject().put("list", list).put("lastKey", "");
    }

    private JSONObject following(BackendServer.Request request) throws Exception {
        JSONObject following = user(request.body.optString("userId")).profile.optJSONObject("following");
        JSONArray list = new JSONArray();
        for (Iterator<String> it = following == null ? new JSONObject().keys() : following.keys(); it.hasNext(); ) {
            String id = it.next();
            if (server.users.containsKey(id)) list.put(userJson(server.users.get(id), request.user));
        }
        return new JSONObject().put("list", list).put("lastKey", "");
    }

    /** Sets (never toggles) whether the caller follows followedUserId. */
    private JSONObject follow(BackendServer.Request request) throws Exception {
        BackendServer.User caller = BackendServer.requireUser(request);
        String followed = request.body.optString("followedUserId");
        user(followed);
        JSONObject following = caller.profile.optJSONObject("following");
        if (following == null) caller.profile.put("following", following = new JSONObject());
        if (request.body.optBoolean("follow")) following.put(followed, true);
        else following.remove(followed);
        return new JSONObject().put("followed", request.body.optBoolean("follow"));
    }

    private JSONObject updateUsername(BackendServer.Request request) throws Exception {
        BackendServer.User caller = BackendServer.requireUser(request);
        String username = request.body.optString("username");
        if (username.isEmpty() || ownerOf(username, caller) != null) throw new BackendServer.Failure(400, "Username not available");
        caller.profile.put("username", username);
        return new JSONObject().put("message", "Username updated");
    }

    private JSONObject socialUrls(BackendServer.Request request) throws Exception {
        BackendServer.User caller = BackendServer.requireUser(request);
        JSONObject urls = request.body.optJSONObject("socialUrls");
        caller.profile.put("socialUrls", urls == null ? new JSONObject() : urls);
        return new JSONObject().put("socialUrls", caller.profile.getJSONObject("socialUrls"));
    }

    private JSONObject updateProfile(BackendServer.Request request) throws Exception {
        BackendServer.User caller = BackendServer.requireUser(request);
        JSONObject body = request.body;
        boolean usernameUpdated = true;
        String username = body.optString("username");
        if (!username.isEmpty() && !username.equalsIgnoreCase(caller.profile.optString("username"))) {
            if (ownerOf(username, caller) != null) usernameUpdated = false;
            else caller.profile.put("username", username);
        }
        caller.profile.put("firstName", body.optString("first_name"));
        caller.profile.put("lastName", body.optString("last_name"));
        caller.profile.put("gender", body.optString("gender"));
        caller.profile.put("bio", body.optString("bio"));
        return new JSONObject().put("message", "Profile updated").put("usernameUpdated", usernameUpdated);
    }

    /** Points the caller's picture at an uploaded file's link. */
    private String setPicture(BackendServer.Request request, String key) throws Exception {
        BackendServer.User caller = BackendServer.requireUser(request);
        String link = request.body.optString("image_link");
        if (!link.startsWith(server.baseUrl() + "/media/") || !files.containsKey(link.substring(link.lastIndexOf('/') + 1))) {
            throw new BackendServer.Failure(400, "No such upload");
        }
        caller.profile.put(key, link);
        return link;
    }

    /** An UploadGrant (§4) with one signed URL per requested file type. */
    private JSONObject uploadUrls(BackendServer.Request request) throws Exception {
        BackendServer.requireUser(request);
        JSONObject resourceMap = request.body.optJSONObject("resourceMap");
        String transactionId = UUID.randomUUID().toString();
        JSONObject names = new JSONObject();
        JSONArray uploadFiles = new JSONArray();
        for (Iterator<String> it = resourceMap == null ? new JSONObject().keys() : resourceMap.keys(); it.hasNext(); ) {
            String type = it.next();
            String fileName = type + "_" + UUID.randomUUID().toString().substring(0, 8) + "." + resourceMap.getString(type);
            names.put(type, fileName);
            uploadFiles.put(new JSONObject().put("fileType", type).put("fileName", fileName)
                    .put("signedUrl", server.baseUrl() + "/upload/files/" + transactionId + "/" + fileName));
        }
        grants.put(transactionId, names);
        return new JSONObject().put("success", true).put("transactionId", transactionId).put("uploadFiles", uploadFiles);
    }

    /** Success when every file of the grant has arrived; the answer names each file's link. */
    private JSONObject uploadStatus(BackendServer.Request request) throws Exception {
        BackendServer.requireUser(request);
        String transactionId = request.body.optString("transactionId");
        JSONObject names = grants.get(transactionId);
        if (names == null) throw new BackendServer.Failure(404, "Unknown transaction");
        boolean success = "success".equals(request.body.optString("status"));
        JSONObject links = new JSONObject();
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            String type = it.next();
            String fileName = names.getString(type);
            success &= files.containsKey(fileName);
            links.put(type, server.baseUrl() + "/media/" + fileName);
        }
        return new JSONObject().put("success", success).put("transactionId", transactionId).put("uploadFileNames", links);
    }

    /** PUT /upload/files/{transactionId}/{fileName}: keeps the bytes of a granted file. */
    private void put(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JSONObject names = parts.length == 5 ? grants.get(parts[3]) : null;
        boolean granted = false;
        for (Iterator<String> it = names == null ? new JSONObject().keys() : names.keys(); it.hasNext(); ) {
            granted |= parts[4].equals(names.optString(it.next()));
        }
        int status = 403;
        if ("PUT".equals(exchange.getRequestMethod()) && granted) {
            files.put(parts[4], readAll(exchange.getRequestBody()));
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** GET /media/{fileName}: an uploaded file. */
    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = files.get(path.substring(path.lastIndexOf('/') + 1));
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
        return out.toByteArray();
    }
}
