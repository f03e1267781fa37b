/*
 * Maps eight /sounds/ routes onto handlers that read the server's Catalog. Sounds come from each
 * section's soundIds through soundFor for the calling user, and ids for which it gives null are
 * left out. Search instead reads every key of the sounds map. Lists are paged by Catalog.page,
 * Catalog.offset and Catalog.nextKey, using the request's lastKey. Three routes share one playlist
 * handler, which keeps the sections flagged playlist whose name matches the query. Search and
 * favourites sort by name before paging. Bookmark and favourites first call
 * BackendServer.requireUser, and they share the per-user bookmark sets held in the Catalog.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sound endpoints of the backend stand-in: sections and playlists of the
 * Catalog, sound search, and each caller's bookmarks, which it keeps.
 */
class SoundEndpoints {
    private final BackendServer server;

    SoundEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/sounds/home", this::home);
        server.route("/sounds/search", this::search);
        server.route("/sounds/bookmark", this::bookmark);
        server.route("/sounds/favourites", this::favourites);
        server.route("/sounds/playlists", this::playlists);
        server.route("/sounds/playlistCollection", this::playlists);
        server.route("/sounds/searchPlaylists", this::playlists);
        server.route("/sounds/section", this::section);
    }

    private Catalog catalog() {
        return server.catalog;
    }

    private List<JSONObject> soundsOf(JSONObject section, BackendServer.User caller) throws Exception {
        List<JSONObject> sounds = new ArrayList<>();
        JSONArray ids = section.getJSONArray("soundIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject sound = catalog().soundFor(ids.getString(i), caller);
            if (sound != null) {
                sounds.add(sound);
            }
        }
        return sounds;
    }

    private List<JSONObject> playlists(String query) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject section : catalog().soundSections) {
            if (section.getBoolean("playlist") && Catalog.matches(section.getString("name"), query)) {
                found.add(new JSONObject().put("id", section.getInt("id")).put("playlistId", section.getInt("id"))
                        .put("name", section.getString("name")).put("description", "").put("createdAt", "").put("language", 1));
            }
        }
        return found;
    }

    /** SoundHome: the sections that are not playlists, with the first page of their sounds, and the playlists. */
    private JSONObject home(BackendServer.Request request) throws Exception {
        JSONArray expanded = new JSONArray();
        for (JSONObject section : catalog().soundSections) {
            if (!section.getBoolean("playlist")) {
                List<JSONObject> sounds = soundsOf(section, request.user);
                expanded.put(new JSONObject().put("section_id", section.getInt("id")).put("section_name", section.getString("name"))
                        .put("thumb", "").put("lastKey", Catalog.nextKey(sounds, 0))
                        .put("section_sounds", new JSONArray(Catalog.page(sounds, 0))));
            }
        }
        return new JSONObject().put("expandedList", expanded).put("playlists", new JSONArray(playlists("")))
                .put("playlistLastKey", "");
    }

    /** SoundSearch: a section of the sounds whose name holds the text, then the first page of the playlists; also as tracks. */
    private JSONObject search(BackendServer.Request request) throws Exception {
        String query = Catalog.query(request.body);
        List<JSONObject> found = new ArrayList<>();
        for (String id : catalog().sounds.keySet()) {
            JSONObject sound = catalog().soundFor(id, request.user);
            if (Catalog.matches(sound.getString("name"), query)) {
                found.add(sound);
            }
        }
        found.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        int offset = Catalog.offset(request.body, "lastKey");
        JSONArray page = new JSONArray(Catalog.page(found, offset));
        String next = Catalog.nextKey(found, offset);
        JSONArray sections = new JSONArray().put(new JSONObject().put("title", "Sounds").put("collectionName", "Sounds").put("subTitle", "").put("type", "sound")
                .put("lastKey", next).put("sounds", page).put("sectionId", "0").put("sectionType", "small_square"));
        List<JSONObject> playlists = playlists(query);
        if (!playlists.isEmpty()) {
            sections.put(new JSONObject().put("title", "Playlists").put("collectionName", "Playlists").put("sectionType", "square")
                    .put("sectionId", "").put("subTitle", "").put("type", "playlist")
                    .put("lastKey", Catalog.nextKey(playlists, 0)).put("playlists", new JSONArray(Catalog.page(playlists, 0)))
                    .put("playlistLastKey", Catalog.nextKey(playlists, 0)));
        }
        return new JSONObject().put("sections", sections).put("tracks", page).put("lastkey", next);
    }

    /** Keeps the new state the caller sends: {type:"sound", id, bookmark}. */
    private JSONObject bookmark(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String id = request.body.getString("id");
        if (!catalog().sounds.containsKey(id)) {
            throw new BackendServer.Failure(404, "This sound is not available");
        }
        Set<String> kept = catalog().bookmarks.computeIfAbsent(user.userId, key -> ConcurrentHashMap.newKeySet());
        if (request.body.getBoolean("bookmark")) {
            kept.add(id);
        } else {
            kept.remove(id);
        }
        return new JSONObject().put("id", id).put("bookmarked", kept.contains(id));
    }

    private JSONObject favourites(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        List<JSONObject> kept = new ArrayList<>();
        for (String id : catalog().bookmarks.getOrDefault(user.userId, Set.of())) {
            JSONObject sound = catalog().soundFor(id, user);
            if (sound != null) {
                kept.add(sound);
            }
        }
        kept.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        int offset = Catalog.offset(request.body, "lastKey");
        return new JSONObject().put("list", new JSONArray(Catalog.page(kept, offset))).put("lastKey", Catalog.nextKey(kept, offset));
    }

    private JSONObject playlists(BackendServer.Request request) throws Exception {
        List<JSONObject> found = playlists(Catalog.query(request.body));
        int offset = Catalog.offset(request.body, "lastKey");
        String next = Catalog.nextKey(found, offset);
        return new JSONObject().put("playlists", new JSONArray(Catalog.page(found, offset)))
                .put("playlistLastKey", next).put("lastKey", next);
    }

    /** One page of a section's or playlist's sounds, from the offset in lastKey. */
    private JSONObject section(BackendServer.Request request) throws Exception {
        int id = request.body.getInt("sectionId");
        int offset = Catalog.offset(request.body, "lastKey");
        for (JSONObject section : catalog().soundSections) {
            if (section.getInt("id") == id) {
                List<JSONObject> sounds = soundsOf(section, request.user);
                return new JSONObject().put("section_id", id).put("lastKey", Catalog.nextKey(sounds, offset))
                        .put("section_sounds", new JSONArray(Catalog.page(sounds, offset))).put("section", section.getString("name"));
            }
        }
        throw new BackendServer.Failure(404, "No such section");
    }
}
