// Stand-in for the Giphy SDK's API client. The Giphy service is outside this machine, so it
// asks the app's backend instead: GET <base>/giphy/search?q=..&api_key=.. and GET <base>/giphy/trending?api_key=..
// (plus limit, offset, rating, lang when given), where <base> is the lantelix.api.base setting, and
// reads {"data":[{"id":..,"url":..}]}. The handler is called on the main looper.
package com.giphy.sdk.core.network.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GPHApiClient implements GPHApi {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String apiKey;

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void search(String query, MediaType type, Integer limit, Integer offset, String rating, String lang,
                       CompletionHandler<ListMediaResponse> completionHandler) {
        // The type argument is not used, so every media type gets the same backend path. The Giphy
        // SDK uses it to pick the endpoint, such as gifs or stickers.
        Uri.Builder uri = Uri.parse(base() + "/giphy/search").buildUpon().appendQueryParameter("q", query);
        request(uri, limit, offset, rating, lang, completionHandler);
    }

    @Override
    public void trending(MediaType type, Integer limit, Integer offset, String rating, CompletionHandler<ListMediaResponse> completionHandler) {
        request(Uri.parse(base() + "/giphy/trending").buildUpon(), limit, offset, rating, null, completionHandler);
    }

    private static String base() {
        return System.getProperty("lantelix.api.base", "http://127.0.0.1:8080");
    }

    private void request(Uri.Builder uri, Integer limit, Integer offset, String rating, String lang,
                         CompletionHandler<ListMediaResponse> completionHandler) {
        uri.appendQueryParameter("api_key", apiKey);
        if (limit != null) {
            uri.appendQueryParameter("limit", limit.toString());
        }
        if (offset != null) {
            uri.appendQueryParameter("offset", offset.toString());
        }
        if (rating != null) {
            uri.appendQueryParameter("rating", rating);
        }
        if (lang != null) {
            uri.appendQueryParameter("lang", lang);
        }
        String url = uri.build().toString();
        Thread worker = new Thread(() -> {
            try {
                ListMediaResponse response = new ListMediaResponse(parse(get(url)));
                MAIN.post(() -> completionHandler.onComplete(response, null));
            } catch (Exception e) {
                MAIN.post(() -> completionHandler.onComplete(null, e));
            }
        }, "giphy-client");
        worker.setDaemon(true);
        worker.start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<Media> parse(String body) throws Exception {
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<Media> media = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Each Media gets only its id, and the url and other fields of the item are dropped.
            // The Giphy SDK's Media is filled from the whole GIF object, including its images and
            // user.
            media.add(new Media(data.getJSONObject(i).getString("id")));
        }
        return media;
    }
}
