package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed and video-action endpoints of the backend stand-in: the
 * videos it holds, who likes which, the reports it received. Videos are answered in the shared
 * Video shape with the caller's own like and follow state (the follows are the profiles' ones).
 */
public class HomeEndpoints {
    private final BackendServer server;

    /** The videos the server holds, oldest first, by id (each in the Video shape the app reads). */
    public final Map<String, JSONObject> videos = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The creators' profiles (User shape) by userId. */
    public final Map<String, JSONObject> creators = new ConcurrentHashMap<>();
    /** videoId -> the users who like it. */
    public final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    /** The reports received: {videoId, type, subType, by}. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    HomeEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/videos/likeDislikeVideo", this::like);
        server.route("/videos/report", this::report);
        server.route("/videos/updateVideoPrivacy", this::privacy);
        server.route("/videos/deleteVideo", this::delete);
        server.route("/share/link", this::shareLink);
        server.route("/videos/details", this::details);
        server.route("/videos/byIds", this::byIds);
        server.route("/comments/badge", this::commentBadge);
        server.route("/videos/forYou", this::forYou);
        server.route("/videos/following", this::following);
        server.route("/onboarding/usersForInterest", this::usersForInterest);
    }

    void reset() {
        videos.clear();
        creators.clear();
        likes.clear();
        reports.clear();
    }

    /** Adds a video that the given creator posted; returns it. */
    public JSONObject addVideo(String videoId, JSONObject creator) throws Exception {
        String userId = creator.getString("userId");
        creators.put(userId, creator);
        JSONObject video = new JSONObject().put("id", videoId).put("userId", userId)
                .put("videoUrl", server.baseUrl() + "/media/" + videoId + ".mp4").put("hls", false)
                .put("thumbUrl", "").put("description", "").put("viewCount", 0).put("likeCount", 0)
                .put("shareCount", 0).put("privacyMode", 2).put("reaction", 0)
                .put("createdAt", System.currentTimeMillis());
        videos.put(videoId, video);
        return video;
    }

    /** The videos posted to the server, once each: those held here, the uploads and the users' posts (the objects stored there). */
    List<JSONObject> posted() {
        Map<String, JSONObject> all = new LinkedHashMap<>(videos);
        for (JSONObject upload : server.videos) {
            all.putIfAbsent(upload.optString("id"), upload);
        }
        for (BackendServer.User user : server.users.values()) {
            JSONArray posts = user.profile.optJSONArray("videos");
            for (int i = 0; posts != null && i < posts.length(); i++) {
                all.putIfAbsent(posts.optJSONObject(i).optString("id"), posts.optJSONObject(i));
            }
        }
        return new java.util.ArrayList<>(all.values());
    }

    /** A video held here, in the uploads, the users' posts or the catalog (the object stored there). */
    JSONObject find(String videoId) throws Exception {
        for (JSONObject video : posted()) {
            if (videoId.equals(video.optString("id"))) {
                return video;
            }
        }
        return server.catalog.video(videoId);
    }

    /** Takes the video out of whichever store holds it. */
    private void remove(String videoId) {
        videos.remove(videoId);
        server.videos.removeIf(upload -> videoId.equals(upload.optString("id")));
        server.catalog.videos.removeIf(listed -> videoId.equals(listed.optString("id")));
        for (BackendServer.User user : server.users.values()) {
            JSONArray posts = user.profile.optJSONArray("videos");
            for (int i = posts == null ? -1 : posts.length() - 1; i >= 0; i--) {
                if (videoId.equals(posts.optJSONObject(i).optString("id"))) {
                    posts.remove(i);
                }
            }
        }
    }

    private JSONObject video(String videoId) throws Exception {
        JSONObject video = find(videoId);
        if (video == null) {
            throw new BackendServer.Failure(404, "This video is no longer available.");
        }
        return video;
    }

    /** A video as the caller sees it: with its like and reaction counts and whether the caller likes it. */
    JSONObject forCaller(JSONObject video, BackendServer.User caller) throws Exception {
        JSONObject copy = new JSONObject(video.toString());
        Set<String> likers = likes.getOrDefault(video.getString("id"), Collections.emptySet());
        copy.put("likeCount", likers.size());
        copy.put("liked", caller != null && likers.contains(caller.userId));
        copy.put("reactionCount", server.catalog.reactionCount(video));
        return copy;
    }

    JSONObject userForCaller(String userId, BackendServer.User caller) throws Exception {
        JSONObject creator = creators.get(userId);
        JSONObject copy = creator == null ? new JSONObject().put("userId", userId) : new JSONObject(creator.toString());
        int followers = 0;
        for (BackendServer.User other : server.users.values()) {
            if (ProfileEndpoints.follows(other, userId)) {
                followers++;
            }
        }
        copy.put("followerCount", followers);
        copy.put("followed", caller != null && ProfileEndpoints.follows(caller, userId));
        return copy;
    }

    /** The For-You feed: a VideoPage of the public videos held here and the uploaded ones that the caller didn't report, newest first. */
    private JSONObject forYou(BackendServer.Request request) throws Exception {
        List<JSONObject> all = new java.util.ArrayList<>(videos.values());
        all.addAll(server.videos);
        all.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
        JSONArray list = new JSONArray();
        JSONObject users = new JSONObject();
        for (JSONObject video : all) {
            if (video.optInt("privacyMode", 2) != 2 || !visibleTo(video, request.user)) {
                continue;
            }
            list.put(forCaller(video, request.user));
            users.put(video.getString("userId"), userForCaller(video.getString("userId"), request.user));
        }
        return new JSONObject().put("lastKey", "").put("list", list).put("users", users).put("sounds", server.catalog.soundsOf(list, request.user));
    }

    /** A user as the caller sees them: a known user's details, else the creator kept with their videos. */
    private JSONObject profileForCaller(String userId, BackendServer.User caller) throws Exception {
        BackendServer.User user = server.users.get(userId);
        return user != null ? AuthEndpoints.details(server, user, caller) : userForCaller(userId, caller);
    }

    /** Who posted a video, as the caller sees them (as the feeds name them); null when the server keeps no such user. */
    JSONObject poster(String userId, BackendServer.User caller) throws Exception {
        return server.users.containsKey(userId) || creators.containsKey(userId) ? profileForCaller(userId, caller) : null;
    }

    /** The videos the caller may see that a user posted: those held here, the uploads and the profile's, newest first. */
    private List<JSONObject> postsOf(String userId, BackendServer.User caller) throws Exception {
        List<JSONObject> posts = new java.util.ArrayList<>();
        for (JSONObject video : posted()) {
            if (userId.equals(video.optString("userId")) && visibleTo(video, caller)) {
                posts.add(video);
            }
        }
        posts.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
        return posts;
    }

    /**
     * The Following feed (models/NewFollowingVideos): the videos of the creators the caller follows
     * (the "following" of their profile, which /users/follow sets), newest first.
     */
    private JSONObject following(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        List<JSONObject> feed = new java.util.ArrayList<>();
        JSONObject users = new JSONObject();
        for (java.util.Iterator<String> it = AuthEndpoints.following(user).keys(); it.hasNext(); ) {
            String followed = it.next();
            List<JSONObject> posts = postsOf(followed, user);
            feed.addAll(posts);
            if (!posts.isEmpty()) {
                users.put(followed, profileForCaller(followed, user));
            }
        }
        feed.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
        JSONArray list = new JSONArray();
        for (JSONObject video : feed) {
            list.put(forCaller(video, user));
        }
        return new JSONObject().put("createdAt", System.currentTimeMillis()).put("lastKey", "").put("read", false)
                .put("recentVideos", list.length()).put("videos", list).put("users", users).put("sounds", server.catalog.soundsOf(list, user));
    }

    /**
     * The creators to follow for each interest asked ({interestIds}): the category's trendingUsers
     * (metadata "categories") that have a video to show, other than the caller, each with their
     * newest video.
     */
    private JSONObject usersForInterest(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONArray asked = request.body.getJSONArray("interestIds");
        JSONArray categories = server.settings.getJSONArray("categories");
        JSONObject interestToProfiles = new JSONObject();
        JSONObject userIdToVideo = new JSONObject();
        for (int i = 0; i < asked.length(); i++) {
            JSONArray profiles = new JSONArray();
            for (int c = 0; c < categories.length(); c++) {
                JSONObject category = categories.getJSONObject(c);
                JSONArray trending = category.optJSONArray("trendingUsers");
                if (category.getInt("id") != asked.getInt(i) || trending == null) {
                    continue;
                }
                for (int t = 0; t < trending.length(); t++) {
                    String creator = trending.getString(t);
                    List<JSONObject> posts = postsOf(creator, user);
                    if (creator.equals(user.userId) || posts.isEmpty()) {
                        continue;
                    }
                    profiles.put(profileForCaller(creator, user));
                    JSONObject video = posts.get(0);
                    userIdToVideo.put(creator, new JSONObject().put("id", video.getString("id"))
                            .put("videoUrl", video.optString("videoUrl")).put("thumbUrl", video.optString("thumbUrl"))
                            .put("viewCount", video.optLong("viewCount")).put("previewUrl", video.optString("previewUrl")));
                }
            }
            interestToProfiles.put(String.valueOf(asked.getInt(i)), profiles);
        }
        return new JSONObject().put("interestToProfiles", interestToProfiles).put("userIdToVideo", userIdToVideo);
    }

    /** Sets (not toggles) the caller's like of a video. */
    private JSONObject like(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String videoId = request.body.getString("video_id");
        video(videoId);
        Set<String> likers = likes.computeIfAbsent(videoId, id -> ConcurrentHashMap.newKeySet());
        if (request.body.getBoolean("like")) {
            likers.add(user.userId);
        } else {
            likers.remove(user.userId);
        }
        return new JSONObject().put("video_id", videoId).put("liked", likers.contains(user.userId))
                .put("likeCount", likers.size());
    }

    /** Keeps the report; the reporter no longer gets the video in lists. */
    private JSONObject report(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String videoId = request.body.getString("videoId");
        video(videoId);
        reports.add(new JSONObject().put("videoId", videoId).put("type", request.body.getInt("type"))
                .put("subType", request.body.optInt("subType", 0)).put("by", user.userId));
        return new JSONObject().put("msg", "Thanks for reporting. We will review this video.").put("remove", true);
    }

    private JSONObject ownVideo(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONObject video = video(request.body.getString("videoId"));
        if (!user.userId.equals(video.getString("userId"))) {
            throw new BackendServer.Failure(403, "Sorry! This action is forbidden.");
        }
        return video;
    }

    /** Sets who may see the caller's own video: 0 private, 1 friends, 2 public. */
    private JSONObject privacy(BackendServer.Request request) throws Exception {
        int visibility = request.body.getInt("visibility");
        if (visibility < 0 || visibility > 2) {
            throw new BackendServer.Failure(400, "Unknown visibility " + visibility);
        }
        JSONObject video = ownVideo(request);
        video.put("privacyMode", visibility);
        return new JSONObject().put("videoId", video.getString("id")).put("privacyMode", visibility);
    }

    /** Deletes the caller's own video; deleting it again is a no-op. */
    private JSONObject delete(BackendServer.Request request) throws Exception {
        String videoId = request.body.getString("videoId");
        if (find(videoId) != null) {
            ownVideo(request);
            remove(videoId);
            likes.remove(videoId);
        }
        return new JSONObject().put("videoId", videoId).put("deleted", true);
    }

    private JSONObject shareLink(BackendServer.Request request) throws Exception {
        String id = request.body.getString("id");
        String type = request.body.optString("type", "video");
        if ("video".equals(type)) {
            video(id);
        }
        return new JSONObject().put("msg", "Watch this on Lantelix").put("url", server.baseUrl() + "/" + type + "/" + id);
    }

    /** Whether the caller may see this video: public, or their own. */
    boolean visibleTo(JSONObject video, BackendServer.User caller) throws Exception {
        String id = video.getString("id");
        if (caller != null) {
            for (JSONObject report : reports) {
                if (report.getString("videoId").equals(id) && report.getString("by").equals(caller.userId)) {
                    return false;
                }
            }
        }
        return video.optInt("privacyMode", 2) == 2 || (caller != null && caller.userId.equals(video.getString("userId")));
    }

    private JSONObject details(BackendServer.Request request) throws Exception {
        JSONObject video = video(request.body.getString("videoId"));
        if (!visibleTo(video, request.user)) {
            throw new BackendServer.Failure(404, "This video is no longer available.");
        }
        JSONObject sound = server.catalog.soundFor(video.optString("soundId"), request.user);
        return new JSONObject().put("video", forCaller(video, request.user))
                .put("user", userForCaller(video.getString("userId"), request.user))
                .put("sound", sound == null ? new JSONObject() : sound);
    }

    /** A VideoPage of the given videos that the caller may see, in the order asked. */
    private JSONObject byIds(BackendServer.Request request) throws Exception {
        JSONArray ids = request.body.getJSONArray("videoIds");
        JSONArray list = new JSONArray();
        JSONObject users = new JSONObject();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject video = find(ids.getString(i));
            if (video != null && visibleTo(video, request.user)) {
                list.put(forCaller(video, request.user));
                users.put(video.getString("userId"), userForCaller(video.getString("userId"), request.user));
            }
        }
        return new JSONObject().put("list", list).put("users", users).put("sounds", server.catalog.soundsOf(list, request.user));
    }

    /** The badge shown beside the caller's comments: the one in their profile. */
    private JSONObject commentBadge(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        return new JSONObject().put("badge", user.profile.optString("badge", ""));
    }
}
