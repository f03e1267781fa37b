/*
 * Application singleton that owns the Volley request queue and an index of cached API responses.
 * onCreate publishes the instance and fills two URL lists: cacheableKeys, whose responses
 * buildCacheKey may store, and invalidatorKeys, whose calls make invalidateCache act.
 * buildCacheKey records each generated key under the request's userId in keyToCacheKeys.
 * invalidateCache later walks those per-user lists and drops matching entries from the queue's
 * cache. Until onCreate runs, both lists are empty, so no URL counts as cacheable or invalidating.
 */
package com.lantelix.tv.utilities;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lantelix.tv.TranslateMyAppActivity;
import com.lantelix.tv.application.Lantelix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ApiController extends Lantelix {
    public static final String TAG = ApiController.class.getSimpleName();
    List<String> cacheableKeys = new ArrayList<>();
    List<String> invalidatorKeys = new ArrayList<>();
    private static ApiController instance2;
    private RequestQueue requestQueue;
    // User id -> cache keys of the responses stored for that user
    private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> keyToCacheKeys = new ConcurrentHashMap<>();

    /**
     * Replaces the list rather than appending, so calling it again leaves exactly these nine URLs;
     * isInvalidator compares against them by exact equality.
     */
    private void initInvalidatorKeys() {
        invalidatorKeys = new ArrayList<>();
        invalidatorKeys.add(AppConstants.FIRST_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.SECOND_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.THIRD_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.FOURTH_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.FIFTH_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.SIXTH_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.SEVENTH_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.EIGHTH_INVALIDATING_API);
        invalidatorKeys.add(AppConstants.NINTH_INVALIDATING_API);
    }

    /**
     * Same pattern for cacheable URLs; shouldCache needs an exact match here before any substring
     * rule applies.
     */
    private void initCacheableKeys() {
        cacheableKeys = new ArrayList<>();
        cacheableKeys.add(AppConstants.FIRST_CACHEABLE_API);
        cacheableKeys.add(AppConstants.SECOND_CACHEABLE_API);
        cacheableKeys.add(AppConstants.THIRD_CACHEABLE_API);
        cacheableKeys.add(AppConstants.FOURTH_CACHEABLE_API);
        cacheableKeys.add(AppConstants.FIFTH_CACHEABLE_API);
        cacheableKeys.add(AppConstants.SIXTH_CACHEABLE_API);
        cacheableKeys.add(AppConstants.SEVENTH_CACHEABLE_API);
        cacheableKeys.add(AppConstants.EIGHTH_CACHEABLE_API);
        cacheableKeys.add(AppConstants.NINTH_CACHEABLE_API);
    }

    /**
     * Returns the object stored in onCreate; it is null until the application has been created.
     */
    public static synchronized ApiController getInstance() {
        return instance2;
    }

    /**
     * Registers cacheKey under key at most once, so rebuilding the same request does not grow the
     * list; only newly added keys are reported to analytics.
     */
    public void addCacheKey(String key, String cacheKey) {

        if (keyToCacheKeys.containsKey(key)) {
            if (!keyToCacheKeys.get(key).contains(cacheKey)) {
                keyToCacheKeys.get(key).add(cacheKey);
                AnalyticsHelper.trackScreen("Mapper Key:", cacheKey);
            }
        } else {
            CopyOnWriteArrayList<String> arrayList = new CopyOnWriteArrayList<>();
            arrayList.add(cacheKey);
            AnalyticsHelper.trackScreen("Mapper Key:", cacheKey);
            keyToCacheKeys.put(key, arrayList);
        }

    }

    public boolean isInvalidator(String url) {
        AnalyticsHelper.trackScreen("Mapper Invalidator:", "" + invalidatorKeys.contains(url));
        return invalidatorKeys.contains(url);
    }

    /**
     * Decides in two steps: exact membership in cacheableKeys, then, for URLs containing
     * categoryContents or search, the first-page rule. Example: a listed search URL with
     * searchText cats returns false; with neither searchText nor lastKey it returns true.
     */
    public boolean shouldCache(String url, JSONObject jsonObject) {

        // A missing field counts as empty, which is what lets a first-page request with no query
        // pass the check below.
        String pageValue = jsonObject.has("lastKey") ? jsonObject.optString("lastKey") : "";
        String queryValue = jsonObject.has("searchText") ? jsonObject.optString("searchText") : "";

        if (cacheableKeys.contains(url)) {

            // Category and search results are only cached for the first page of an empty query
            if (url.contains("categoryContents") || url.contains("search")) {

                if (queryValue.isEmpty() && pageValue.isEmpty()) {
                    AnalyticsHelper.trackScreen("Mapper add to cache:", "true");
                    return true;
                } else {
                    AnalyticsHelper.trackScreen("Mapper add to cache:", "false");

                    return false;
                }

            } else {
                AnalyticsHelper.trackScreen("Mapper add to cache:", "true");
                return true;

            }
        } else {
            AnalyticsHelper.trackScreen("Mapper add to cache:", "false");

            return false;
        }

    }

    /**
     * Branches are tried in order and only the first match runs, so a body with followedUserId
     * never reaches the profile-edit or video branches; nothing happens unless the URL is an exact
     * invalidator URL.
     */
    public void invalidateCache(String url, JSONObject jsonObject) {

        if (isInvalidator(url)) {

            if (jsonObject.has("followedUserId")) {

                // Following changes both users' profile details, so the profileDetails entries of
                // both are dropped.
                String followedUserId = jsonObject.optString("followedUserId");
                removeProfileDetailsCache(followedUserId);
                removeProfileDetailsCache(AppConstants.currentUserId);

            } else if (jsonObject.has("editProfile") || jsonObject.has("resourceMap") || jsonObject.has("cover_pic") || jsonObject.has("username") || jsonObject.has("socialUrls")) {

                removeProfileDetailsCache(AppConstants.currentUserId);

            } else if (url.contains("likeDislikeVideo")) {

                // Skipped when no current user id is set.
                if (!TextUtils.isEmpty(AppConstants.currentUserId)) {
                    removeCacheEntries(AppConstants.currentUserId, "likedVideos");
                }

            } else if (jsonObject.has("visibility") && url.contains("updateVideoPrivacy") || url.contains("deleteVideo")) {

                if (!TextUtils.isEmpty(AppConstants.currentUserId)) {
                    removeProfileDetailsCache(AppConstants.currentUserId);
                    removeCacheEntries(AppConstants.currentUserId, "morePostedVideos");
                    removeCacheEntries(AppConstants.currentUserId, "privateVideos");
                }

            } else if (jsonObject.has("visibility") && url.contains("uploadVideoMetadata")) {

                if (!TextUtils.isEmpty(AppConstants.currentUserId)) {

                    // Visibility 0 clears only the private list, and 2 clears the profile details
                    // and the posted list; other values clear nothing.
                    switch (jsonObject.optInt("visibility", 0)) {
                        case 0:
                            removeCacheEntries(AppConstants.currentUserId, "privateVideos");
                            break;
                        case 2:
                            removeProfileDetailsCache(AppConstants.currentUserId);
                            removeCacheEntries(AppConstants.currentUserId, "morePostedVideos");
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Builds url/userId[/lastKey][/categories][/currentUserId], or returns an empty string when
     * the request is not cacheable. Example: cacheable URL U with userId 42 and categories music
     * gives U/42/music, indexed under 42. A searchText field, even an empty one, appends the
     * current user's id, so search results are kept per viewer.
     */
    public String buildCacheKey(String url, JSONObject jsonObject) {
        if (shouldCache(url, jsonObject)) {

            StringBuilder cacheKey = new StringBuilder(url);
            String key = "";

            if (jsonObject.has("userId")) {
                key = jsonObject.optString("userId");
                cacheKey.append("/" + jsonObject.optString("userId"));
            }
            if (jsonObject.has("lastKey") && !jsonObject.optString("lastKey").isEmpty()) {
                cacheKey.append("/" + jsonObject.optString("lastKey"));
            }
            if (jsonObject.has("categories")) {
                cacheKey.append("/" + jsonObject.optString("categories"));
            }
            if (jsonObject.has("searchText")) {
                cacheKey.append("/" + AppConstants.currentUserId);
            }
            addCacheKey(key, cacheKey.toString());

            return cacheKey.toString();

        } else {
            return "";
        }
    }


    /**
     * Created lazily on first use with the application context and reused afterwards, so every
     * caller shares one queue and its cache.
     */
    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the key lists are filled; getInstance returns this object from here on.
        instance2 = this;
        initCacheableKeys();
        initInvalidatorKeys();
        TranslateMyAppActivity.applyLanguage(this);
    }

    /**
     * Drops every entry for key whose cache key contains cacheUrl as a substring, from both the
     * Volley cache (invalidated with fullExpire true) and the index. Removing while iterating
     * works because a CopyOnWriteArrayList iterator walks a snapshot.
     */
    public void removeCacheEntries(String key, String cacheUrl) {
        if (keyToCacheKeys.containsKey(key)) {
            Iterator<String> iteratorCache = keyToCacheKeys.get(key).iterator();
            while (iteratorCache.hasNext()) {
                String cacheIteratorKey = iteratorCache.next();
                if (cacheIteratorKey.contains(cacheUrl)) {
                    AnalyticsHelper.trackScreen("Mapper Remove :", cacheIteratorKey);
                    getInstance().getRequestQueue().getCache().invalidate(cacheIteratorKey, true);
                    keyToCacheKeys.get(key).remove(cacheIteratorKey);
                }
            }
        }
    }

    /**
     * Same as removeCacheEntries with the substring fixed to profileDetails.
     */
    public void removeProfileDetailsCache(String key) {
        if (keyToCacheKeys.containsKey(key)) {
            Iterator<String> iteratorCache = keyToCacheKeys.get(key).iterator();
            while (iteratorCache.hasNext()) {
                String cacheIteratorKey = iteratorCache.next();
                if (cacheIteratorKey.contains("profileDetails")) {
                    AnalyticsHelper.trackScreen("Mapper Remove :", cacheIteratorKey);
                    getInstance().getRequestQueue().getCache().invalidate(cacheIteratorKey, true);
                    keyToCacheKeys.get(key).remove(cacheIteratorKey);
                }
            }
        }
    }
}
