package server;


import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Profiles, follows and profile edits of the backend stand-in. Everything is
 * kept on the users' profile objects: the User fields, "following" {userId: true}, "videos" (the
 * user's posts, Video objects with privacyMode) and "likedVideos" (Video objects); pictures go through the
 * upload grants of UploadEndpoints.
 */
class ProfileEndpoints {
    private final BackendServer server;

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

    static boolean follows(BackendServer.User follower, String userId) {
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
        return new JSONObject().put("list", list).put("users", users).put("sounds", server.catalog.soundsOf(list, null)).put("lastKey", "");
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
        if (!link.startsWith(server.baseUrl() + "/files/") || !server.uploads.files.containsKey(link.substring(link.lastIndexOf('/') + 1))) {
            throw new BackendServer.Failure(400, "No such upload");
        }
        caller.profile.put(key, link);
        return link;
    }
}
