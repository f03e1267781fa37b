package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search endpoints of the backend stand-in and the GIF search: every answer is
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
    private List<JSONObject> foundVideos(String query, BackendServer.User caller) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject video : catalog().videos(video -> true)) {
            JSONObject user = catalog().creator(video.optString("userId"), caller);
            if (Catalog.matches(video.optString("description"), query)
                    || user != null && Catalog.matches(user.optString("username"), query)) {
                found.add(video);
            }
        }
        return found;
    }

    /** The catalog's creators and the server's accounts that have a username, whose username or name holds the text. */
    private List<JSONObject> foundUsers(String query) throws Exception {
        List<JSONObject> all = new ArrayList<>(catalog().users.values());
        for (BackendServer.User account : server.users.values()) {
            if (!account.profile.optString("username").isEmpty() && !catalog().users.containsKey(account.userId)) {
                JSONObject user = new JSONObject().put("userId", account.userId);
                for (String key : new String[]{"username", "firstName", "lastName", "profilePic", "badge"}) {
                    user.put(key, account.profile.optString(key));
                }
                all.add(user.put("famous", account.profile.optBoolean("famous")));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : all) {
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

    /** A SearchBlock of one page of items. */
    private static JSONObject block(String title, List<JSONObject> found, JSONObject body) throws Exception {
        int offset = Catalog.offset(body, "lastKey");
        return new JSONObject().put("title", title).put("subtitle", "")
                .put("last_key", Catalog.nextKey(found, offset))
                .put("data", new JSONArray(Catalog.page(found, offset)));
    }

    private JSONObject videos(BackendServer.Request request) throws Exception {
        List<JSONObject> found = foundVideos(Catalog.query(request.body), request.user);
        JSONObject page = catalog().videoPage(found, request.body, request.user);
        JSONObject block = block("Videos", found, request.body)
                .put("users", page.getJSONObject("users")).put("sounds", page.getJSONObject("sounds"));
        return new JSONObject().put("videos", block);
    }

    private JSONObject users(BackendServer.Request request) throws Exception {
        return new JSONObject().put("users", block("Users", forCaller(foundUsers(Catalog.query(request.body)), request.user), request.body));
    }

    /** The users with their follower count and whether the caller follows them (the accounts' "following", as /users/follow keeps it). */
    private List<JSONObject> forCaller(List<JSONObject> users, BackendServer.User caller) throws Exception {
        List<JSONObject> seen = new ArrayList<>();
        for (JSONObject user : users) {
            String userId = user.getString("userId");
            int followers = 0;
            for (BackendServer.User account : server.users.values()) {
                JSONObject following = account.profile.optJSONObject("following");
                if (following != null && following.optBoolean(userId)) {
                    followers++;
                }
            }
            JSONObject following = caller == null ? null : caller.profile.optJSONObject("following");
            seen.add(new JSONObject(user.toString()).put("followerCount", followers)
                    .put("followed", following != null && following.optBoolean(userId)));
        }
        return seen;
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
        // The app reads the next key from element 0; on later pages it skips that element, so
        // there it only carries the key.
        if (offset > 0) {
            JSONArray carried = new JSONArray().put(new JSONObject());
            for (int i = 0; i < sections.length(); i++) {
                carried.put(sections.get(i));
            }
            sections = carried;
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

    /**
     * The "All" tab: the banners, then sections of the tags, creators, each sound with its videos
     * and the videos found. A section's type is what its "more" opens (hashtag, user and video
     * tabs, the sound's page with itemId as the sound id); its lastKey is the key of the next page
     * of its items ("" when all are shown).
     */
    private JSONObject all(BackendServer.Request request) throws Exception {
        String query = Catalog.query(request.body);
        JSONArray sections = new JSONArray();
        List<JSONObject> tags = new ArrayList<>();
        for (String tag : foundTags(query)) {
            tags.add(hashtag(tag));
        }
        if (!tags.isEmpty()) {
            sections.put(new JSONObject().put("title", "Hashtags").put("subTitle", "").put("type", "hashtag")
                    .put("itemId", "hashtag").put("lastKey", Catalog.nextKey(tags, 0)).put("hashtags", new JSONArray(Catalog.page(tags, 0))));
        }
        List<JSONObject> users = forCaller(foundUsers(query), request.user);
        if (!users.isEmpty()) {
            sections.put(new JSONObject().put("title", "Creators").put("subTitle", "").put("type", "user")
                    .put("itemId", "user").put("lastKey", Catalog.nextKey(users, 0)).put("users", new JSONArray(Catalog.page(users, 0))));
        }
        for (String id : catalog().sounds.keySet()) {
            JSONObject sound = catalog().soundFor(id, request.user);
            List<JSONObject> soundVideos = catalog().soundVideos(id);
            if (Catalog.matches(sound.optString("name"), query) && !soundVideos.isEmpty()) {
                sections.put(videoSection(sound.getString("name"), "sound", id, soundVideos, request.user));
            }
        }
        List<JSONObject> videos = foundVideos(query, request.user);
        if (!videos.isEmpty()) {
            sections.put(videoSection("Videos", "video", "video", videos, request.user));
        }
        return new JSONObject().put("banners", new JSONArray(catalog().banners)).put("sections", sections).put("lastKey", "");
    }

    private JSONObject videoSection(String title, String type, String itemId, List<JSONObject> videos, BackendServer.User caller) throws Exception {
        JSONObject page = catalog().videoPage(videos, new JSONObject(), caller);
        return new JSONObject().put("title", title).put("subTitle", "").put("type", type).put("itemId", itemId)
                .put("lastKey", page.getString("lastKey")).put("videos", page.getJSONArray("list"))
                .put("videoCreators", page.getJSONObject("users")).put("videoSounds", page.getJSONObject("sounds"));
    }

    /**
     * GIPHY's shape: {"data":[{"id":..,"url":..}]}, the GIFs held whose title holds q (all of them
     * when trending), from offset, at most limit of them.
     */
    private JSONObject giphy(BackendServer.Request request) throws Exception {
        // An api_key query parameter is ignored in this stub, unlike GIPHY, which refuses a
        // request without a valid key; the answer here also carries only "data", while GIPHY's
        // also holds "pagination" and "meta" objects.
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
