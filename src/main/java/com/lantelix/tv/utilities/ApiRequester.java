/*
 * Sends JSON requests through the shared Volley queue from ApiController with device headers and a
 * bearer token, and passes results to an ApiCallback as response text or an error message for the
 * user. postWithAuth and getRequest send the stored access token. On a 401, and in postWithAuth
 * also when the token is missing, they call refreshMetaDataAndRetry, which posts to the metadata
 * URL through postRequest, stores the new tokens and settings, and re-sends the call. postRequest
 * sends the refresh token and answers a 401 with logout, which clears the session and reloads
 * metadata before opening the home screen. UserModel.sharedPrefs is shared static state.
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantelix.tv.R;
import com.lantelix.tv.home.MaintenanceActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.moe.pushlibrary.MoEHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequester {

    /**
     * Sends a POST with the access token, with Volley caching chosen per URL and body by
     * ApiController. With no usable token it queues nothing and goes straight to a metadata
     * refresh, whose re-send then runs through postRequest with the same callback. Exceptions
     * thrown by the callback are caught and printed.
     */
    public static void postWithAuth(final Context context, final String url, JSONObject params, final ApiCallback callback) {
        try {

            // Filled only when Volley calls getHeaders. The error listener reads this same map, so
            // crash reports list the headers built for the request, without the token.
            final Map<String, String> headers = new HashMap<>();
            // Built from params as passed, before null is replaced, and returned by getCacheKey in
            // place of Volley's default key.
            final String cacheKey = ApiController.getInstance().buildCacheKey(url,params);
            AnalyticsHelper.trackScreen("API URL:::",url);

            // A null body becomes an empty object, so the request, the logs and any re-send never
            // hold null.
            final JSONObject requestParams = params == null ? new JSONObject() : params;
            AnalyticsHelper.trackScreen(UserModel.logTag, requestParams.toString());
            // Reloads the static preferences field that refreshMetaDataAndRetry reads without
            // loading it.
            UserModel.sharedPrefs = AppHelper.getPreferences(context);
            // A missing token reads as the text "null", the same value logout writes, so both mean
            // no session.
            final String token = UserModel.sharedPrefs.getString(UserModel.tokenKey, "null");
            // Logs only whether a token exists, not its value.
            AnalyticsHelper.trackScreen("API URL:::", TextUtils.isEmpty(token) || token.equalsIgnoreCase("null") ? "no token" : "token set");
            if (!TextUtils.isEmpty(UserModel.userId)) {
                AnalyticsHelper.trackScreen("API URL:::", UserModel.userId);
            }

            try {
                if (token == null) {
                    refreshMetaDataAndRetry(context, "post", url, requestParams, callback);
                    return;
                }

                // An empty or "null" token queues nothing here. The refresh fetches new tokens and
                // re-sends through postRequest, which carries the refresh token rather than this
                // one.
                if (token.isEmpty() || token.equalsIgnoreCase("null")) {
                    refreshMetaDataAndRetry(context, "post", url, requestParams, callback);
                    return;
                }

                JsonObjectRequest jsonObjectRequest;
                jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response object reaches the callback as its JSON text; an exception
                        // from the callback is caught and only printed.
                        try {
                            AnalyticsHelper.trackScreen("Mapper", response.toString());
                            if (callback != null) {
                                callback.success(response.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            AnalyticsHelper.trackScreen(UserModel.logTag, error.toString());
                            // Stays 0 when there is no network response, as on a timeout or a lost
                            // connection. The callback then gets the default or the offline
                            // message, and no crash report is written.
                            int errorCode = 0;
                            String message = "We are facing some technical problem, please try again in sometime";
                            if (!NetworkUtils.isOnline(context)) {
                                message = "Please check your Internet connection and try again.";
                            }
                            if (error.networkResponse != null) {
                                errorCode = error.networkResponse.statusCode;
                                if (error.networkResponse.data != null) {
                                    try {
                                        // The error body is read as {"error": {"code": …,
                                        // "message": …}}. A body of any other shape throws, is
                                        // printed, and leaves the message chosen above; a missing
                                        // message key yields an empty string.
                                        String type = new String(error.networkResponse.data, "UTF-8");
                                        if (!type.isEmpty()) {
                                            JSONObject jsonObject = new JSONObject(type);
                                            JSONObject errorObject = jsonObject.getJSONObject("error");
                                            int code = errorObject.optInt("code");
                                            message = errorObject.optString("message");
                                            // The refresh keys on the code inside the body, while
                                            // skipping the failure callback below keys on the HTTP
                                            // status.
                                            if (code == 401) {
                                                refreshMetaDataAndRetry(context, "post", url, requestParams, callback);
                                            }
                                            // headersForLog strips the bearer token before the
                                            // headers go into the report.
                                            FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + requestParams + " | Headers: " + headersForLog(headers) + " | Error: " + code + "-" + message));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // With no body, the HTTP status alone picks the message: 401
                                    // starts a refresh and 403 means forbidden. Any other status
                                    // reads as offline or as a technical problem, depending on
                                    // connectivity at that moment.
                                    if (errorCode == 401) {
                                        message = "Your session has expired. Please login again.";
                                        refreshMetaDataAndRetry(context, "post", url, requestParams, callback);
                                    }  else if (errorCode == 403) {
                                        message = "Sorry! This action is forbidden.";
                                    } else if (!NetworkUtils.isOnline(context)) {
                                        message = "Please check your Internet connection and try again.";
                                    } else {
                                        message = "We are facing some technical problem, please try again in sometime";
                                    }
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + requestParams + " | Headers: " + headersForLog(headers) + " | Error NO Data: " + error.networkResponse.statusCode + "-" + message));
                                }

                            }
                            // A 401 status leaves the answer to the re-sent request, so the caller
                            // is not told of failure before the retry reports.
                            if (errorCode == 401) {
                                // the metadata refresh retries the request
                            } else if (callback != null) {
                                callback.failure(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    // Volley calls this while sending the request, and it fills the shared map so
                    // the error listener can log the same headers. If a lookup throws, the headers
                    // gathered so far are still returned.
                    @Override
                    public Map<String, String> getHeaders() {
                        try {
                            headers.put("os", "android");
                            headers.put("osVersion", Build.VERSION.RELEASE);
                            headers.put("appVersion", "1.2.95");
                            headers.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                            headers.put("Content-Type", "application/json; charset=UTF-8");
                            if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
                                headers.put("Authorization", "Bearer " + token);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return headers;
                    }

                    // Volley's default key depends only on the method and URL; returning the key
                    // built from URL and params lets the body take part.
                    @Override
                    public String getCacheKey() {
                        return cacheKey;
                    }

                    // Volley calls this on a worker thread to turn the response into JSON. Only
                    // the URL and body bytes are at hand here, so the params are rebuilt from the
                    // body to ask ApiController again whether to cache.
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // the request body decides whether the response is cached
                        JSONObject rawJson = new JSONObject();
                        try {
                            // getBody holds the params as JSON text. If it is missing or
                            // unreadable, rawJson stays empty and the cache question is asked with
                            // an empty object.
                            String jsonString = new String(getBody());
                            rawJson = new JSONObject(jsonString);
                        }catch (Exception ignore){}

                        // The same question as the setShouldCache call before queueing, now asked
                        // with the body text.
                        if(ApiController.getInstance().shouldCache(getUrl(),rawJson)){
                            try {
                                // May return null, e.g. when the response headers forbid caching;
                                // a blank entry then takes its place so the response is cached
                                // anyway.
                                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                                if (cacheEntry == null) {
                                    cacheEntry = new Cache.Entry();
                                }

                                final long cacheHitButRefreshed = 15 * 60 * 1000; // soft expiry after 15 minutes
                                final long cacheExpired = 15 * 60 * 1000; // entry expires completely after 15 minutes

                                long now = System.currentTimeMillis();

                                // Soft and hard expiry are equal, so there is no
                                // stale-while-refreshing window. With now = T, both are T + 900000
                                // ms: a repeat within that span is answered from cache, and after
                                // it the network is asked again.
                                final long softExpire = now + cacheHitButRefreshed;
                                final long ttl = now + cacheExpired;

                                cacheEntry.data = response.data;
                                // These replace whatever lifetime the server headers gave.
                                cacheEntry.softTtl = softExpire;
                                cacheEntry.ttl = ttl;
                                String headerValue;


                                // Date and Last-Modified are kept for Volley to use when it
                                // revalidates an expired entry.
                                headerValue = response.headers.get("Date");
                                if (headerValue != null) {
                                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }

                                headerValue = response.headers.get("Last-Modified");
                                if (headerValue != null) {
                                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }

                                cacheEntry.responseHeaders = response.headers;

                                // Decoded as UTF-8 whatever charset the server names. A bad body
                                // becomes a ParseError, which reaches the error listener with no
                                // network response, so errorCode stays 0 there.
                                String jsonString = new String(response.data, "UTF-8");
                                JSONObject json = new JSONObject(jsonString);

                                return Response.success(json, cacheEntry);
                            } catch (UnsupportedEncodingException | JSONException e) {
                                return Response.error(new ParseError(e));
                            }
                        }else {
                            // Uncached path: the stock JsonObjectRequest parsing, which takes the
                            // charset and cache lifetime from the response headers.
                            return super.parseNetworkResponse(response);
                        }

                    }

                    // Volley records each stage of a request through this. cache-hit and
                    // network-http-complete are logged under "Mapper" to show whether an answer
                    // came from cache or from the network.
                    @Override
                    public void addMarker(String message) {
                        super.addMarker(message);
                        if(message.equals("cache-hit")) {
                            Log.e("Mapper", message);
                        }else if(message.equals("network-http-complete")){
                            Log.e("Mapper", message);
                        }
                    }
                };

                // A 30000 ms timeout with one retry. The backoff multiplier 1 doubles the retry's
                // timeout to 60000 ms, so an unresponsive server can take about 90 seconds to
                // reach the error listener.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                ApiController.getInstance().invalidateCache(url,requestParams);
                // Asked with the same URL and params as the check in parseNetworkResponse, which
                // reads them back from the body.
                if(ApiController.getInstance().shouldCache(url,requestParams)) {
                    jsonObjectRequest.setShouldCache(true);
                }else {
                    jsonObjectRequest.setShouldCache(false);
                }
                // Uses the shared queue from ApiController, as postRequest and getRequest do.
                ApiController.getInstance().getRequestQueue().add(jsonObjectRequest);
            } catch (Exception e) {
                // Failures while building or queueing end here and are only printed, so the
                // callback is not called.
                e.printStackTrace();
            }
        } catch (Exception | OutOfMemoryError e) {
            if (callback != null) {
                callback.failure(e.getMessage());
            }
        }
    }

    /**
     * POST that sends the stored refresh token, not the access token, as bearer, on the shared
     * queue with no custom caching; like postWithAuth, it expires the cached reads that the call
     * makes stale. Offline, it shows a toast and returns without calling the callback.
     * A 401 logs the user out instead of reporting failure.
     */
    public static void postRequest(final Context context, final String url, JSONObject params, final ApiCallback callback) {
        try {
            if (!NetworkUtils.isOnline(context)) {
                Toast.makeText(context, "Please check your Internet connection and try again.", Toast.LENGTH_LONG).show();
                return;
            }
            AnalyticsHelper.trackScreen("API URL:::",url);
            final Map<String, String> headers = new HashMap<>();

            // Null params become an empty object, so the body and the crash reports never hold
            // null.
            final JSONObject requestParams = params == null ? new JSONObject() : params;
            // Reloaded here because loadMetaDataAndOpenHome and refreshMetaDataAndRetry write
            // through the static field in their callbacks for this call.
            UserModel.sharedPrefs = AppHelper.getPreferences(context);
            // After logout this is the text "null", so getHeaders adds no Authorization header and
            // the metadata call goes out without one.
            final String token = UserModel.sharedPrefs.getString(UserModel.refreshTokenKey, "null");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The response reaches the callback as JSON text; callback exceptions are
                        // caught and printed.
                        AnalyticsHelper.trackScreen(UserModel.logTag, response.toString());
                        if (callback != null) {
                            callback.success(response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        AnalyticsHelper.trackScreen(UserModel.logTag, error.toString());
                        int errorCode = 0;
                        String message = "We are facing some technical problem, please try again in sometime";
                        if (!NetworkUtils.isOnline(context)) {
                            message = "Please check your Internet connection and try again.";
                        }
                        // Status codes and error bodies are handled as in postWithAuth, except
                        // that a 401 logs the user out instead of refreshing.
                        if (error.networkResponse != null) {
                            errorCode = error.networkResponse.statusCode;
                            if (error.networkResponse.data != null) {
                                try {
                                    String type = new String(error.networkResponse.data, "UTF-8");
                                    if (!type.isEmpty()) {
                                        JSONObject jsonObject = new JSONObject(type);
                                        JSONObject errorObject = jsonObject.getJSONObject("error");
                                        int code = errorObject.optInt("code");
                                        message = errorObject.optString("message");
                                        // Recorded before the 401 check, so the report is written
                                        // even when logout follows.
                                        FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + requestParams + " | Headers: " + headersForLog(headers) + " | Error: " + code + "-" + message));
                                        // A 401 code in the body logs out whatever the HTTP status
                                        // was.
                                        if (code == 401) {
                                            logout(context);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // No body: the HTTP status alone picks the message, and 401 also
                                // logs out.
                                if (errorCode == 401) {
                                    message = "Your session has expired. Please login again.";
                                    logout(context);
                                }   else if (errorCode == 403) {
                                    message = "Sorry! This action is forbidden.";
                                } else if (!NetworkUtils.isOnline(context)) {
                                    message = "Please check your Internet connection and try again.";
                                } else {
                                    message = "We are facing some technical problem, please try again in sometime";
                                }
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + requestParams + " | Headers: " + headersForLog(headers) + " | Error NO Data: " + error.networkResponse.statusCode + "-" + message));
                            }

                        } else {
                            // No network response, as on a timeout: still reported to Crashlytics,
                            // with no code after the dash.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + requestParams + " | Headers: " + headersForLog(headers) + " | Error: -" + message));
                        }
                        // Only the HTTP status skips the callback; a 401 found just in the body
                        // logs out and still reports failure.
                        if (errorCode == 401) {
                            // the user has been logged out
                        } else if (callback != null) {
                            callback.failure(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    try {
                        headers.put("os", "android");
                        headers.put("osVersion", Build.VERSION.RELEASE);
                        headers.put("appVersion", "1.2.95");
                        headers.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
                            headers.put("Authorization", "Bearer " + token);
                        }
                        // headersForLog keeps the refresh token out of analytics.
                        AnalyticsHelper.trackScreen("params", "getHeaders: " + headersForLog(headers));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return headers;
                }
            };
            // No setShouldCache or getCacheKey override here, so Volley's default caching and key
            // apply.
            RequestQueue queue = ApiController.getInstance().getRequestQueue();
            // The same 30000 ms timeout with one retry as postWithAuth.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            ApiController.getInstance().invalidateCache(url, requestParams);
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Setup failures reach the callback here; for example, a null context makes the
            // connectivity check throw. The message may be null.
            if (callback != null) {
                callback.failure(e.getMessage());
            }
        }
    }

    /**
     * GET with the access token as bearer. Offline, it shows a toast and returns without calling
     * the callback; a 401 refreshes metadata and re-sends once, and a 401 on that is reported.
     */
    public static void getRequest(final Context context, String url, final JSONObject params, boolean tokenCheck, final ApiCallback callback) {
        // Outside callers always start a first send, so one metadata refresh is allowed on 401.
        getRequest(context, url, params, tokenCheck, false, callback);
    }

    // resent is set on the GET re-sent after a metadata refresh, whose 401 goes to the callback.
    private static void getRequest(final Context context, String url, final JSONObject params, boolean tokenCheck, final boolean resent, final ApiCallback callback) {
        try {

            Map<String, String> headers = new HashMap<>();
            UserModel.sharedPrefs = AppHelper.getPreferences(context);
            // The access token, with the text "null" standing for none. Unlike postWithAuth, a
            // missing token does not trigger a refresh first; the GET goes out without
            // Authorization.
            final String token = UserModel.sharedPrefs.getString(UserModel.tokenKey, "null");
            AnalyticsHelper.trackScreen("API URL:::", TextUtils.isEmpty(token) || token.equalsIgnoreCase("null") ? "no token" : "token set");
            if (!TextUtils.isEmpty(UserModel.userId)) {
                AnalyticsHelper.trackScreen("API URL:::", UserModel.userId);
            }
            if (!NetworkUtils.isOnline(context)) {
                Toast.makeText(context, "Please check your Internet connection and try again.", Toast.LENGTH_LONG).show();
                return;
            }
            // params is kept for the re-send and the crash reports as well as passed to the
            // request.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        AnalyticsHelper.trackScreen(UserModel.logTag, response.toString());
                        if (callback != null) {
                            callback.success(response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        AnalyticsHelper.trackScreen(UserModel.logTag, error.toString());
                        int errorCode = 0;
                        String message = "We are facing some technical problem, please try again in sometime";
                        if (!NetworkUtils.isOnline(context)) {
                            message = "Please check your Internet connection and try again.";
                        }
                        if (error.networkResponse != null) {
                            errorCode = error.networkResponse.statusCode;
                            if (error.networkResponse.data != null) {
                                try {
                                    String type = new String(error.networkResponse.data, "UTF-8");
                                    if (!type.isEmpty()) {
                                        JSONObject jsonObject = new JSONObject(type);
                                        JSONObject errorObject = jsonObject.getJSONObject("error");
                                        int code = errorObject.optInt("code");
                                        message = errorObject.optString("message");
                                        // A re-sent GET does not refresh again; either way the
                                        // crash report below is written.
                                        if (code == 401 && !resent) {
                                            refreshMetaDataAndRetry(context, "get", url, params, callback);
                                        }
                                        FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + params + " | Headers: " + headersForLog(headers) + " | Error: " + code + "-" + message));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (errorCode == 401) {
                                    message = "Your session has expired. Please login again.";
                                    if (!resent) {
                                        refreshMetaDataAndRetry(context, "get", url, params, callback);
                                    }
                                }   else if (errorCode == 403) {
                                    message = "Sorry! This action is forbidden.";
                                } else if (!NetworkUtils.isOnline(context)) {
                                    message = "Please check your Internet connection and try again.";
                                } else {
                                    message = "We are facing some technical problem, please try again in sometime";
                                }
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Api Name: " + url + " | Params: " + params + " | Headers: " + headersForLog(headers) + " | Error NO Data: " + error.networkResponse.statusCode + "-" + message));
                            }

                        }
                        // Example: the first 401 has resent false, so a refresh starts and the
                        // callback waits. The re-sent GET's 401 has resent true and reaches the
                        // callback with the server's or the session-expired message.
                        if (errorCode == 401 && !resent) {
                            // the metadata refresh retries the request
                        } else if (callback != null) {
                            callback.failure(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    try {
                        headers.put("os", "android");
                        headers.put("osVersion", Build.VERSION.RELEASE);
                        headers.put("appVersion", "1.2.95");
                        headers.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
                            headers.put("Authorization", "Bearer " + token);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return headers;
                }
            };
            if (context != null) {
                RequestQueue queue = ApiController.getInstance().getRequestQueue();
                // The same retry policy as the POSTs. No cache settings are made, so Volley's
                // defaults apply to GETs.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                queue.add(jsonObjectRequest);
            }
        } catch (Exception e) {
            // Failures here are only printed; the callback is not called.
            e.printStackTrace();
        }
    }

    // Headers as text for crash reports and analytics, without the bearer token
    private static String headersForLog(Map<String, String> headers) {
        // Copies first so the live map, which Volley sends, keeps its Authorization entry. For
        // example, {os=android, Authorization=Bearer …} becomes {os=android}, in HashMap order.
        Map<String, String> copy = new HashMap<>(headers);
        copy.remove("Authorization");
        return copy.toString();
    }

    /**
     * Fetches metadata after logout, stores the new tokens and user id, and opens HomeActivity
     * with logout=true. Each callback outcome and the outer catch open the home screen, so the
     * user leaves the current screen even when the fetch fails. Offline, postRequest returns first
     * and none of this runs.
     */
    private static void loadMetaDataAndOpenHome(final Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            // logout has just set the refresh token to "null", so postRequest sends this empty
            // body with no Authorization header.
            postRequest(context, UserModel.metaDataUrl, jsonObject, new ApiCallback() {
                @Override
                public void success(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getBoolean throws if maintenance_mode is absent, sending the response to
                        // the catch below before any preference from it is stored.
                        UserModel.maintenanceMode = jsonObject.getBoolean("maintenance_mode");
                        SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
                        if (jsonObject.has("profileType")) {
                            editor.putString("profileType", jsonObject.optString("profileType"));
                        }
                        if (jsonObject.has(UserModel.userIdJsonKey)) {
                            String userID = jsonObject.optString(UserModel.userIdJsonKey);
                            editor.putString(UserModel.userIdKey, userID);
                        }
                        // optString gives an empty string for a missing token, which is stored as
                        // is. postWithAuth treats empty like "null", so its next call refreshes
                        // first.
                        String token = jsonObject.optString("token");
                        String refreshToken = jsonObject.optString("refreshToken");
                        editor.putString(UserModel.tokenKey, token);
                        editor.putString(UserModel.refreshTokenKey, refreshToken);
                        editor.apply();
                        // apply updates the in-memory preferences at once, so this read already
                        // sees the id written above.
                        UserModel.userId = UserModel.sharedPrefs.getString(UserModel.userIdKey, "");
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.putExtra("logout", true);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.putExtra("logout", true);
                        context.startActivity(intent);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
                        // Marks metadata as absent; refreshMetaDataAndRetry's success path writes
                        // "y" in its place.
                        editor.putString("metaDataPresent", "n");
                        editor.apply();
                    }
                }

                @Override
                public void failure(String errorMessage) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.putExtra("logout", true);
                    context.startActivity(intent);
                    // The message is either the server's text or one of postRequest's fixed texts,
                    // and a crash report records it.
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(new Exception(errorMessage));
                    SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
                    editor.putString("metaDataPresent", "n");
                    editor.apply();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("logout", true);
            context.startActivity(intent);
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
            editor.putString("metaDataPresent", "n");
            editor.apply();
        }
    }

    /**
     * Fetches fresh metadata, stores tokens and settings, then re-sends the original call: "post"
     * goes to postRequest, and any other method goes to getRequest marked as resent. It reads
     * UserModel.sharedPrefs without loading it, so a caller must have loaded it first. Offline it
     * only shows a toast, and the original callback is never called.
     */
    public static void refreshMetaDataAndRetry(final Context context, final String method, final String url, final JSONObject params, final ApiCallback callback) {
        try {
            if (!NetworkUtils.isOnline(context)) {
                Toast.makeText(context, "Please check your Internet connection and try again.", Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // A logged-in user whose refresh token is "null" sends the stored access token as
            // authToken in the body, e.g. {"authToken": <stored token>}; otherwise the body stays
            // empty.
            if (UserModel.sharedPrefs.getBoolean(UserModel.isLoggedInKey, false) && UserModel.sharedPrefs.getString(UserModel.refreshTokenKey, "null").equalsIgnoreCase("null")) {
                String oldToken = UserModel.sharedPrefs.getString(UserModel.tokenKey, "");
                jsonObject.put("authToken", oldToken);
            }
            // postRequest sends the refresh token as bearer; on an HTTP 401 it logs out itself and
            // this callback is not called.
            postRequest(context, UserModel.metaDataUrl, jsonObject, new ApiCallback() {
                @Override
                public void success(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // maintenance_mode, msg, reporting and video_editor are required. A
                        // missing one throws before apply, so no preference from the response is
                        // stored, no re-send happens and the caller's callback is not called.
                        UserModel.maintenanceMode = jsonObject.getBoolean("maintenance_mode");
                        SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
                        if (jsonObject.has("profileType")) {
                            editor.putString("profileType", jsonObject.optString("profileType"));
                        }
                        if (jsonObject.has(UserModel.userIdJsonKey)) {
                            String userID = jsonObject.optString(UserModel.userIdJsonKey);
                            // a user who is not logged in gets the new id in MoEngage
                            if(!UserModel.sharedPrefs.getBoolean(UserModel.isLoggedInKey, false)){
                                MoEHelper.getInstance(context).setAlias(userID);
                                MoEHelper.getInstance(context).setUniqueId(userID);
                            }

                            editor.putString(UserModel.userIdKey, userID);
                        }
                        String token = jsonObject.optString("token");
                        String refreshToken = jsonObject.optString("refreshToken");
                        // Unlike loadMetaDataAndOpenHome, tokens are overwritten only when
                        // present, so a response without them keeps the stored ones.
                        if (jsonObject.has("token"))
                            editor.putString(UserModel.tokenKey, token);
                        if (jsonObject.has("refreshToken"))
                            editor.putString(UserModel.refreshTokenKey, refreshToken);
                        String maintenenceMessage = jsonObject.getString("msg");
                        JSONObject reportingObject = jsonObject.getJSONObject("reporting");
                        editor.putString("reporting", reportingObject.toString());
                        if (jsonObject.has("lang")) {
                            editor.putString(UserModel.languagesKey, jsonObject.getJSONArray("lang").toString());
                        }
                        editor.putString(UserModel.videoEditorKey, jsonObject.getJSONObject("video_editor").toString());
                        if(jsonObject.has("av_settings")) {
                            editor.putString(UserModel.avSettingsKey, jsonObject.getJSONObject("av_settings").toString());
                        }
                        if (jsonObject.has("categories")) {
                            editor.putString(UserModel.categoriesKey, jsonObject.getJSONArray("categories").toString());
                        }
                        // Written in the same single apply as the rest, after every required field
                        // was read.
                        editor.putString("metaDataPresent", "y");
                        editor.apply();
                        UserModel.userId = UserModel.sharedPrefs.getString(UserModel.userIdKey, "");
                        // Maintenance mode opens MaintenanceActivity with the server message, and
                        // the original call is still re-sent after it.
                        if (UserModel.maintenanceMode) {
                            Intent intent = new Intent(context, MaintenanceActivity.class);
                            intent.putExtra("message", maintenenceMessage);
                            context.startActivity(intent);
                        }

                        // The re-send reads the newly applied tokens, since apply updates memory
                        // at once. A POST carries the refresh token through postRequest, and a GET
                        // carries the access token.
                        if (method.equalsIgnoreCase("post")) {
                            postRequest(context, url, params, callback);
                        } else {
                            // tokenCheck receives the stored login flag.
                            getRequest(context, url, params, UserModel.sharedPrefs.getBoolean(UserModel.isLoggedInKey, false), true, callback);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if(UserModel.sharedPrefs != null) {
                            SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
                            editor.putString("metaDataPresent", "n");
                            editor.apply();
                        }
                    }
                }

                @Override
                public void failure(String errorMessage) {
                    try {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        // A failed metadata call ends the session: logout clears the tokens and
                        // reloads metadata without a bearer.
                        logout(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Reached, for example, when UserModel.sharedPrefs was never loaded, hence the null
            // check before marking metadata absent.
            if(UserModel.sharedPrefs != null) {
                SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
                editor.putString("metaDataPresent", "n");
                editor.apply();
            }
        }
    }

    /**
     * Clears the stored session, then reloads metadata and opens the home screen.
     */
    public static void logout(Context context) {
        try {
            Toast.makeText(context, context.getString(R.string.logout_msg), Toast.LENGTH_LONG).show();
            // Reloaded so the writes below and loadMetaDataAndOpenHome use current preferences.
            UserModel.sharedPrefs = AppHelper.getPreferences(context);
            SharedPreferences.Editor editor = UserModel.sharedPrefs.edit();
            editor.putString(UserModel.userIdKey, "");
            editor.putString(UserModel.profileTypeKey, "");
            editor.putString(UserModel.emailKey, "");
            editor.putBoolean(UserModel.isLoggedInKey, false);
            // The text "null" is the value the request methods treat as no token, so later calls
            // send no Authorization header until metadata supplies new tokens.
            editor.putString(UserModel.tokenKey, "null");
            editor.putString(UserModel.refreshTokenKey, "null");
            editor.apply();
            // Must come after apply: postRequest inside reads the refresh token from memory, finds
            // "null" and sends no bearer.
            loadMetaDataAndOpenHome(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
