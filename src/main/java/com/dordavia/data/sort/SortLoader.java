package com.dordavia.data.sort;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.model.EffectItem;
import com.dordavia.model.ISortApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a catalogue of the editor (effects, captions, templates…): first its categories from
 * typeUrl, then the items of one category from dataUrl. Both are POSTs of a JSON body
 * {"type", "category"} answered with {"data": [...]}. The loads run on a worker thread; the
 * callback hears the results on the main thread.
 */
public class SortLoader {

    /**
     * The callers name each result in their own way; every name is called, so a caller overrides
     * the ones it uses.
     */
    public interface LoadCallback {
        /** The categories. */
        default void onSortLoaded(ArrayList<ISortApi> sorts) {
        }

        default void onLoaded(ArrayList<ISortApi> sorts) {
        }

        default void onSortApisLoaded(ArrayList<ISortApi> sorts) {
        }

        /** The items of the category sortKey, replacing the shown ones. */
        default void onDataLoaded(List items, String sortKey) {
        }

        default void onResult(List items, String sortKey) {
        }

        default void onLoaded(List items, String sortKey) {
        }

        default void onData(List items, String sortKey) {
        }

        /** The items of one more category, added to the shown ones. */
        default void onMoreLoaded(List items) {
        }

        default void onUpdate(List items) {
        }

        default void onListLoaded(List items) {
        }

        default void onLoaded(List items) {
        }

        default void onItemsAppended(List items) {
        }

        default void onDataList(List items) {
        }

        default void onResult(List items) {
        }

        /** A load failed (no answer, or an answer that is not a catalogue). */
        default void onLoadFailed() {
        }

        default void onFailed() {
        }
    }

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SortLoader");
        thread.setDaemon(true);
        return thread;
    });

    private final LoadCallback callback;
    private final String typeUrl;
    private final String dataUrl;
    private final String type;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    public SortLoader(LoadCallback callback, String typeUrl, String dataUrl, String type) {
        this.callback = callback;
        this.typeUrl = typeUrl;
        this.dataUrl = dataUrl;
        this.type = type;
    }

    /** Loads the categories. */
    public void load() {
        worker.execute(() -> {
            JSONArray data = post(typeUrl, null);
            if (data == null) {
                deliverFailure();
                return;
            }
            ArrayList<ISortApi> sorts = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                if (json != null) {
                    ISortApi sort = new ISortApi(json.optString("id"), json.optString("icon"),
                            json.optString("iconChecked"));
                    sort.setName(json.optString("name"));
                    sorts.add(sort);
                }
            }
            deliver(() -> {
                callback.onSortLoaded(sorts);
                callback.onLoaded(sorts);
                callback.onSortApisLoaded(sorts);
            });
        });
    }

    public void loadSorts() {
        load();
    }

    public void querySort() {
        load();
    }

    /** Loads the items of a category in place of the shown ones. */
    public void loadData(String id, String name) {
        loadItems(id, name, false);
    }

    public void loadData(String id) {
        loadItems(id, null, false);
    }

    public void loadList(String id, String name) {
        loadItems(id, name, false);
    }

    public void loadSortData(String id, String name) {
        loadItems(id, name, false);
    }

    public void queryData(String id) {
        loadItems(id, null, false);
    }

    public void selectSort(String id) {
        loadItems(id, null, false);
    }

    public void load(String sortKey) {
        loadItems(sortKey, null, false);
    }

    /** Loads the items of one more category, added to the shown ones. */
    public void appendList(String id, String name) {
        loadItems(id, name, true);
    }

    /** Drops the results of loads still under way. */
    public void cancel() {
        canceled = true;
    }

    private void loadItems(String id, String name, boolean append) {
        worker.execute(() -> {
            JSONArray data = post(dataUrl, id);
            if (data == null) {
                deliverFailure();
                return;
            }
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                if (json != null) {
                    items.add(parseItem(json, TextUtils.isEmpty(name) ? id : name));
                }
            }
            deliver(() -> {
                if (append) {
                    callback.onMoreLoaded(items);
                    callback.onUpdate(items);
                    callback.onListLoaded(items);
                    callback.onLoaded(items);
                    callback.onItemsAppended(items);
                    callback.onDataList(items);
                    callback.onResult(items);
                } else {
                    callback.onDataLoaded(items, id);
                    callback.onResult(items, id);
                    callback.onLoaded(items, id);
                    callback.onData(items, id);
                }
            });
        });
    }

    /**
     * One item of the catalogue as its screens take it: effects as EffectItem, caption styles as MaterialItem; catalogues whose
     * model is not written yet hand their JSON objects on.
     */
    private Object parseItem(JSONObject json, String category) {
        if ("specialeffects".equals(type)) {
            return EffectItem.fromJson(json, category);
        }
        if ("mvae2".equals(type) || "recorderAE".equals(type)) {
            return AETemplateInfo.fromJson(json);
        }
        if ("sub_title".equals(type)) {
            return com.dordavia.model.MaterialItem.fromJson(json);
        }
        return json;
    }

    private void deliver(Runnable result) {
        main.post(() -> {
            if (!canceled) {
                result.run();
            }
        });
    }

    private void deliverFailure() {
        deliver(() -> {
            callback.onLoadFailed();
            callback.onFailed();
        });
    }

    /**
     * The "data" array of the answer, or null on any failure.
     */
    private JSONArray post(String url, String category) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject().put("type", type);
            if (category != null) {
                body.put("category", category);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new JSONObject(bytes.toString("UTF-8")).optJSONArray("data");
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
