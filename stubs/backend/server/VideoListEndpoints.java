/*
 * Registers six routes, each of which picks videos and hands the matches, with the request body
 * and caller, to Catalog.videoPage for paging. Hashtag matches the lower-cased tag with any
 * leading # removed. Category compares categoryId with the requested list. The sound routes use
 * soundVideos, and the reaction routes match originalVideoId. The detail routes answer 404 for a
 * missing sound or original and add the creator when Catalog.creator finds one.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The hashtag, category, sound, reaction and duet video lists of the backend stand-in
 * answer pages of the public videos the Catalog lists (its own and those posted to the
 * server) that carry the tag, the category, the sound, or the original video.
 */
class VideoListEndpoints {
    private final BackendServer server;

    VideoListEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/videos/hashtag", this::hashtag);
        server.route("/videos/categoryContents", this::category);
        server.route("/sounds/details", this::soundDetails);
        server.route("/sounds/videos", this::soundVideos);
        server.route("/videos/reactions/details", this::reactionDetails);
        server.route("/videos/reactions", this::reactions);
    }

    private Catalog catalog() {
        return server.catalog;
    }

    private JSONObject hashtag(BackendServer.Request request) throws Exception {
        String tag = request.body.optString("hashtag").replaceFirst("^#", "").toLowerCase(java.util.Locale.ROOT);
        JSONObject page = catalog().videoPage(catalog().videos(video -> Catalog.tags(video).contains(tag)), request.body, request.user);
        if (page.getJSONArray("list").length() == 0) {
            page.put("msg", "No videos for #" + tag + " yet");
        }
        return page;
    }

    private JSONObject category(BackendServer.Request request) throws Exception {
        JSONArray categories = request.body.optJSONArray("categories");
        List<JSONObject> found = catalog().videos(video -> {
            for (int i = 0; categories != null && i < categories.length(); i++) {
                if (String.valueOf(video.optInt("categoryId")).equals(categories.optString(i))) {
                    return true;
                }
            }
            return false;
        });
        return catalog().videoPage(found, request.body, request.user);
    }

    private JSONObject soundDetails(BackendServer.Request request) throws Exception {
        String soundId = request.body.optString("soundId");
        JSONObject sound = catalog().soundFor(soundId, request.user);
        if (sound == null) {
            throw new BackendServer.Failure(404, "This sound is not available");
        }
        JSONObject answer = new JSONObject().put("sound", sound)
                .put("data", catalog().videoPage(catalog().soundVideos(soundId), request.body, request.user));
        JSONObject user = catalog().creator(sound.optString("userId"), request.user);
        if (user != null) {
            answer.put("userDetails", user);
        }
        return answer;
    }

    private JSONObject soundVideos(BackendServer.Request request) throws Exception {
        return catalog().videoPage(catalog().soundVideos(request.body.optString("soundId")), request.body, request.user);
    }

    private String originalId(JSONObject body) {
        return body.optString("originalVideoId", body.optString("videoId"));
    }

    /** The reactions and duets of a video: the videos made from it. */
    private List<JSONObject> reactionsOf(String originalId) {
        return catalog().videos(video -> originalId.equals(video.optString("originalVideoId")));
    }

    private JSONObject reactionDetails(BackendServer.Request request) throws Exception {
        String originalId = originalId(request.body);
        JSONObject original = server.home.find(originalId);
        if (original == null) {
            throw new BackendServer.Failure(404, "This video is not available");
        }
        List<JSONObject> reactions = reactionsOf(originalId);
        JSONObject data = catalog().videoPage(reactions, request.body, request.user).put("categories", new JSONArray());
        JSONObject answer = new JSONObject().put("origVideo", new JSONObject(original.toString()).put("reactionCount", reactions.size()))
                .put("data", data);
        JSONObject user = catalog().creator(original.optString("userId"), request.user);
        if (user != null) {
            answer.put("userDetails", user);
        }
        return answer;
    }

    private JSONObject reactions(BackendServer.Request request) throws Exception {
        return catalog().videoPage(reactionsOf(originalId(request.body)), request.body, request.user);
    }
}
