package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search endpoints of the backend stand-in (API.md §5.9) and the GIF search: every answer is
 * made from what the server's Catalog holds, matched against the search text.
 */
class SearchEndpoints {
    private final BackendServer server;

    SearchEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/search/all", this::all);
        server.route("/search/videos", this::videos);
        server.route("/search/users", this::users);
        server.route("/search/hashtags", this::hashtags);
        server.route("/search/hashtagSuggest", this::hashtagSuggest);
        server.route("/giphy/search", this::giphy);
        server.route("/giphy/trending", this::giphy);
    }

    private Catalog catalog() {
        return server.catalog;
    }

    /** Public videos whose description or creator's username holds the text. */
    private List<JSONObject> foundVideos(String query) {
        return catalog().videos(video -> {
            JSONObject user = catalog().users.get(video.optString("userId"));
            return Catalog.matches(video.optString("description"), query)
                    || user != null && Catalog.matches(user.optString("username"), query);
        });
    }

    private List<JSONObject> foundUsers(String query) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : catalog().users.values()) {
            if (Catalog.matches(user.optString("username"), query)
                    || Catalog.matches(user.optString("firstName") + " " + user.optString("lastName"), query)) {
                found.add(user);
            }
        }
        found.sort((a, b) -> a.optString("username").compareTo(b.optString("username")));
        return found;
    }

    private List<String> foundTags(String query) {
        List<String> found = new ArrayList<>();
        for (String tag : catalog().hashtags()) {
            if (Catalog.matches(tag, query)) {
                found.add(tag);
            }
        }
        return found;
    }

    private JSONObject hashtag(String tag) throws Exception {
        int count = catalog().videos(video -> Catalog.tags(video).contains(tag)).size();
        return new JSONObject().put("name", tag).put("image", "").put("videoCount", count).put("topicId", "").put("oriVideoId", "");
    }

    /** A SearchBlock (API.md §4) of one page of items. */
    private static JSONObject block(String title, List<JSONObject> found, JSONObject body) throws Exception {
        int offset = Catalog.offset(body, "lastKey");
        return new JSONObject().put("title", title).put("subtitle", "")
                .put("last_key", Catalog.nextKey(found, offset))
                .put("data", new JSONArray(Catalog.page(found, offset)));
    }

    private JSONObject videos(BackendServer.Request request) throws Exception {
        List<JSONObject> found = foundVideos(Catalog.query(request.body));
        JSONObject page = catalog().videoPage(found, request.body, request.user);
        JSONObject block = block("Videos", found, request.body)
                .put("users", page.getJSONObject("users")).put("sounds", page.getJSONObject("sounds"));
        return new JSONObject().put("videos", block);
    }

    private JSONObject users(BackendServer.Request request) throws Exception {
        return new JSONObject().put("users", block("Users", foundUsers(Catalog.query(request.body)), request.body));
    }

    /** One section per tag found, with the tag's videos; element 0 also carries the next lastKey. */
    private JSONObject hashtags(BackendServer.Request request) throws Exception {
        List<String> found = foundTags(Catalog.query(request.body));
        int offset = Catalog.offset(request.body, "lastKey");
        JSONArray sections = new JSONArray();
        for (String tag : Catalog.page(found, offset)) {
            JSONObject page = catalog().videoPage(catalog().videos(video -> Catalog.tags(video).contains(tag)), new JSONObject(), request.user);
            sections.put(new JSONObject().put("title", "#" + tag).put("subTitle", hashtag(tag).getInt("videoCount") + " videos")
                    .put("itemId", tag).put("topicId", "").put("oriVideoId", "")
                    .put("hashtags", new JSONArray().put(hashtag(tag)))
                    .put("videos", page.getJSONArray("list"))
                    .put("videoCreators", page.getJSONObject("users")).put("videoSounds", page.getJSONObject("sounds")));
        }
        if (sections.length() > 0) {
            sections.getJSONObject(0).put("lastKey", Catalog.nextKey(found, offset));
        }
        return new JSONObject().put("sections", sections);
    }

    private JSONObject hashtagSuggest(BackendServer.Request request) throws Exception {
        JSONArray tags = new JSONArray();
        for (String tag : foundTags(Catalog.query(request.body))) {
            tags.put(new JSONObject().put("name", tag));
        }
        return new JSONObject().put("hashtags", tags);
    }

    /** The "All" tab: the banners, then sections of the tags, creators, sounds and videos found. */
    private JSONObject all(BackendServer.Request request) throws Exception {
        String query = Catalog.query(request.body);
        JSONArray sections = new JSONArray();
        JSONArray tags = new JSONArray();
        for (String tag : foundTags(query)) {
            tags.put(hashtag(tag));
        }
        if (tags.length() > 0) {
            sections.put(new JSONObject().put("title", "Hashtags").put("subTitle", "").put("type", "hashtags")
                    .put("itemId", "hashtags").put("hashtags", tags));
        }
        List<JSONObject> users = foundUsers(query);
        if (!users.isEmpty()) {
            sections.put(new JSONObject().put("title", "Creators").put("subTitle", "").put("type", "videoCreators")
                    .put("itemId", "videoCreators").put("users", new JSONArray(users)));
        }
        JSONObject sounds = new JSONObject();
        for (String id : catalog().sounds.keySet()) {
            JSONObject sound = catalog().soundFor(id, request.user);
            if (Catalog.matches(sound.optString("name"), query)) {
                sounds.put(id, sound);
            }
        }
        if (sounds.length() > 0) {
            sections.put(new JSONObject().put("title", "Sounds").put("subTitle", "").put("type", "videoSounds")
                    .put("itemId", "videoSounds").put("videoSounds", sounds));
        }
        List<JSONObject> videos = foundVideos(query);
        if (!videos.isEmpty()) {
            JSONObject page = catalog().videoPage(videos, request.body, request.user);
            sections.put(new JSONObject().put("title", "Videos").put("subTitle", "").put("type", "videos")
                    .put("itemId", "videos").put("lastKey", page.getString("lastKey")).put("videos", page.getJSONArray("list"))
                    .put("videoCreators", page.getJSONObject("users")).put("videoSounds", page.getJSONObject("sounds")));
        }
        return new JSONObject().put("banners", new JSONArray(catalog().banners)).put("sections", sections).put("lastKey", "");
    }

    /**
     * GIPHY's shape: {"data":[{"id":..,"url":..}]}, the GIFs held whose title holds q (all of them
     * when trending), from offset, at most limit of them.
     */
    private JSONObject giphy(BackendServer.Request request) throws Exception {
        String query = request.query.getOrDefault("q", "");
        int offset = Integer.parseInt(request.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "25"));
        JSONArray data = new JSONArray();
        int found = 0;
        for (JSONObject gif : catalog().gifs) {
            if (request.path.endsWith("trending") || Catalog.matches(gif.optString("title"), query)) {
                if (found++ >= offset && data.length() < limit) {
                    data.put(gif);
                }
            }
        }
        return new JSONObject().put("data", data);
    }
}
