package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * What the backend stand-in holds to list and search: videos, creators, sounds, sound sections and
 * playlists, banners and GIFs (in the shapes the app reads), and each caller's bookmarked sounds. Tests and
 * the start command fill it; the endpoints answer from it.
 */
public class Catalog {
    /** Items per page; the next page's lastKey is the offset of its first item. */
    public static final int PAGE = 12;

    public final List<JSONObject> videos = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> sounds = new ConcurrentHashMap<>();
    /** Sound sections and playlists: {id:int, name, playlist:bool, soundIds:[..]}. */
    public final List<JSONObject> soundSections = new CopyOnWriteArrayList<>();
    public final List<JSONObject> banners = new CopyOnWriteArrayList<>();
    public final List<JSONObject> gifs = new CopyOnWriteArrayList<>();
    /** userId of the caller -> ids of the sounds it bookmarked. */
    public final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<>();
    /**
     * The videos posted to the server outside this catalog (feeds, uploads, profiles), and who posted
     * them as a caller sees them (null when the server keeps no such user); the server points these at them.
     */
    Supplier<List<JSONObject>> posted = List::of;
    Poster poster = (userId, caller) -> null;

    interface Poster {
        JSONObject of(String userId, BackendServer.User caller) throws Exception;
    }

    public void clear() {
        videos.clear();
        users.clear();
        sounds.clear();
        soundSections.clear();
        banners.clear();
        gifs.clear();
        bookmarks.clear();
    }

    public JSONObject addUser(String userId, String username, String firstName, String lastName) throws JSONException {
        JSONObject user = new JSONObject().put("userId", userId).put("username", username).put("firstName", firstName)
                .put("lastName", lastName).put("profilePic", "").put("bio", "").put("badge", "").put("famous", false)
                .put("followed", false).put("followerCount", 0).put("followingCount", 0).put("totalVideoCount", 0)
                .put("videoLikeCount", 0);
        users.put(userId, user);
        return user;
    }

    public JSONObject addSound(String id, String name, String userId) throws JSONException {
        JSONObject sound = new JSONObject().put("id", id).put("name", name).put("description", name)
                .put("url", "http://127.0.0.1/sounds/" + id + ".mp3").put("thumbUrl", "").put("userId", userId)
                .put("videoCount", 0).put("bookmarked", false).put("createdAt", "2026-01-01").put("language", 1)
                .put("section", "").put("duration", "30");
        sounds.put(id, sound);
        return sound;
    }

    /** A public progressive video; its #tags are read from the description. */
    public JSONObject addVideo(String id, String userId, String soundId, String description, int categoryId) throws JSONException {
        JSONObject video = new JSONObject().put("id", id).put("userId", userId).put("soundId", soundId)
                .put("videoUrl", "http://127.0.0.1/videos/" + id + ".mp4").put("hls", false)
                .put("thumbUrl", "").put("previewUrl", "").put("watermarkUrl", "").put("description", description)
                .put("categoryId", categoryId).put("viewCount", 0).put("likeCount", 0).put("shareCount", 0)
                .put("commentCount", 0).put("liked", false).put("privacyMode", 2).put("reaction", 2)
                .put("reactionUrl", "").put("originalVideoId", "").put("createdAt", "2026-01-01")
                .put("deeplink", "").put("tagsTopicId", new JSONObject());
        videos.add(video);
        return video;
    }

    /** A banner of the search's All tab: a tap opens what type (sound, hash_tag, profile, category, playlist) and id name. */
    public JSONObject addBanner(String type, String id, String title) throws JSONException {
        JSONObject banner = new JSONObject().put("type", type).put("id", id).put("title", title).put("thumb_url", "")
                .put("button_text", "Open").put("button_color_code", "").put("hide_button", false).put("playlistTitle", title)
                .put("topicId", "").put("oriVideoId", "");
        banners.add(banner);
        return banner;
    }

    /** A GIF that the GIF search finds by its title; url is where its image is fetched. */
    public JSONObject addGif(String id, String title) throws JSONException {
        JSONObject gif = new JSONObject().put("id", id).put("title", title).put("url", "http://127.0.0.1/gifs/" + id + ".gif");
        gifs.add(gif);
        return gif;
    }

    public JSONObject addSoundSection(int id, String name, boolean playlist, String... soundIds) throws JSONException {
        JSONObject section = new JSONObject().put("id", id).put("name", name).put("playlist", playlist)
                .put("soundIds", new JSONArray(java.util.Arrays.asList(soundIds)));
        soundSections.add(section);
        return section;
    }

    public JSONObject video(String id) {
        for (JSONObject video : videos) {
            if (video.optString("id").equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** The public videos that pass the filter: the catalog's, then the posted ones. */
    public List<JSONObject> videos(Predicate<JSONObject> filter) {
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(videos);
        all.addAll(posted.get());
        for (JSONObject video : all) {
            if (video.optInt("privacyMode", 2) == 2 && filter.test(video)) {
                found.add(video);
            }
        }
        return found;
    }

    /**
     * The duets or reactions (as the video's own reaction kind says) made from the video, or from
     * the one it was made from: what its reaction button opens.
     */
    public int reactionCount(JSONObject video) {
        String original = video.optString("originalVideoId");
        String made = original.isEmpty() ? video.optString("id") : original;
        return videos(v -> made.equals(v.optString("originalVideoId")) && v.optInt("reaction") == video.optInt("reaction")).size();
    }

    /** The #tags of a video's description, lower case, without '#'. */
    public static List<String> tags(JSONObject video) {
        List<String> tags = new ArrayList<>();
        for (String word : video.optString("description").split("\\s+")) {
            if (word.startsWith("#") && word.length() > 1) {
                tags.add(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return tags;
    }

    /** Every tag the videos carry, in the order first met. */
    public List<String> hashtags() {
        List<String> all = new ArrayList<>();
        for (JSONObject video : videos(v -> true)) {
            for (String tag : tags(video)) {
                if (!all.contains(tag)) {
                    all.add(tag);
                }
            }
        }
        return all;
    }

    /** The sound as this caller sees it: bookmarked when the caller bookmarked it. */
    public JSONObject soundFor(String soundId, BackendServer.User caller) throws JSONException {
        JSONObject sound = sounds.get(soundId);
        if (sound == null) {
            return null;
        }
        return new JSONObject(sound.toString()).put("videoCount", soundVideos(soundId).size())
                .put("bookmarked", caller != null && bookmarks.getOrDefault(caller.userId, Set.of()).contains(soundId));
    }

    /** The public videos made with the sound: the catalog's, then the posted ones. */
    public List<JSONObject> soundVideos(String soundId) {
        return videos(v -> soundId.equals(v.optString("soundId")));
    }

    /** A page's "sounds" map: the held sound of each video of the list, as the caller sees it. */
    public JSONObject soundsOf(JSONArray list, BackendServer.User caller) throws JSONException {
        JSONObject pageSounds = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            JSONObject sound = soundFor(list.getJSONObject(i).optString("soundId"), caller);
            if (sound != null) {
                pageSounds.put(sound.getString("id"), sound);
            }
        }
        return pageSounds;
    }

    public static boolean matches(String text, String query) {
        return query.isEmpty() || text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** The search text without one leading '@' or '#'. */
    public static String query(JSONObject body) {
        String text = body.optString("searchText", "").trim();
        return text.startsWith("@") || text.startsWith("#") ? text.substring(1) : text;
    }

    static int offset(JSONObject body, String key) {
        String lastKey = body.optString(key, "");
        try {
            return lastKey.isEmpty() || lastKey.equals("null") ? 0 : Integer.parseInt(lastKey);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page of items from the offset, and the next page's key ("" at the end). */
    static <T> List<T> page(List<T> items, int offset) {
        return items.subList(Math.min(offset, items.size()), Math.min(offset + PAGE, items.size()));
    }

    static String nextKey(List<?> items, int offset) {
        return offset + PAGE < items.size() ? String.valueOf(offset + PAGE) : "";
    }

    /** A video's or sound's creator: the catalog's user, else the poster as the server keeps them; null when neither. */
    JSONObject creator(String userId, BackendServer.User caller) throws Exception {
        return users.containsKey(userId) ? users.get(userId) : poster.of(userId, caller);
    }

    /** A VideoPage of one page of these videos, with their creators (the catalog's, else their posters) and sounds. */
    JSONObject videoPage(List<JSONObject> found, JSONObject body, BackendServer.User caller) throws Exception {
        int offset = offset(body, "lastKey");
        JSONObject page = new JSONObject().put("lastKey", nextKey(found, offset));
        JSONArray list = new JSONArray();
        JSONObject pageUsers = new JSONObject();
        for (JSONObject video : page(found, offset)) {
            list.put(new JSONObject(video.toString()).put("reactionCount", reactionCount(video)));
            JSONObject user = creator(video.optString("userId"), caller);
            if (user != null) {
                pageUsers.put(user.getString("userId"), user);
            }
        }
        return page.put("list", list).put("users", pageUsers).put("sounds", soundsOf(list, caller));
    }
}
