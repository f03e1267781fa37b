/*
 * Loads in two stages through SortLoader. onSortLoaded takes the categories and requests each
 * one's items. onDataLoaded collects the items by category id until every category has answered,
 * then deliver builds TypeGroups in category order. With no categories, an empty list is delivered
 * at once. Downloads are kept in a list so cancel can stop them, and every callback use is
 * null-checked, so release may come at any point.
 */
package com.dordavia.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.dordavia.R;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.model.ISortApi;
import com.dordavia.model.TransitionItem;
import com.dordavia.model.TypeGroup;
import com.dordavia.model.bean.TypeBean;
import com.dordavia.mvp.view.TransitionViewCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the transition catalogue (type "transition"): its categories from the type URL, then the
 * items of every category from the data URL, and hands the groups on once all are in. An item
 * without a file is built in (source type -1); the others are downloaded when picked.
 */
public class TransitionLoader<T> {

    private static final String TYPE = "transition";

    private final Context context;
    private TransitionViewCallback<TypeGroup<TransitionItem>> callback;
    private SortLoader sortLoader;
    private final List<DownLoadUtils> downloads = new ArrayList<>();

    public TransitionLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setViewCallback(TransitionViewCallback<TypeGroup<TransitionItem>> callback) {
        this.callback = callback;
    }

    public void loadData(String typeUrl, String dataUrl) {
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            return;
        }
        if (callback != null) {
            callback.onLoading();
        }
        // Shared by this loadData call's callbacks and filled as the answers come in.
        final List<ISortApi> sorts = new ArrayList<>();
        final Map<String, List<TransitionItem>> items = new HashMap<>();
        sortLoader = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> loaded) {
                sorts.addAll(loaded);
                // With no categories, an empty result goes out at once, and the loop below does
                // nothing.
                if (sorts.isEmpty()) {
                    deliver(sorts, items);
                }
                for (ISortApi sort : sorts) {
                    sortLoader.loadData(sort.getId());
                }
            }

            @Override
            public void onDataLoaded(List loaded, String sortKey) {
                List<TransitionItem> list = new ArrayList<>();
                for (Object json : loaded) {
                    // Each entry is cast to a JSONObject.
                    list.add(parse((JSONObject) json));
                }
                items.put(sortKey, list);
                // Delivers once there is one entry per category: with 3 categories, the third
                // distinct key triggers it, and a repeated key only replaces its list.
                if (items.size() == sorts.size()) {
                    deliver(sorts, items);
                }
            }

            @Override
            public void onLoadFailed() {
                if (callback != null) {
                    // loadType 0 marks a catalogue failure; download failures use 1.
                    callback.onLoadError(0, R.string.please_check_network);
                }
            }
        }, typeUrl, dataUrl, TYPE);
        sortLoader.load();
    }

    private void deliver(List<ISortApi> sorts, Map<String, List<TransitionItem>> items) {
        List<TypeGroup<TransitionItem>> groups = new ArrayList<>();
        // Groups follow the order of sorts, not the order the data arrived in.
        for (ISortApi sort : sorts) {
            groups.add(new TypeGroup<>(new TypeBean(sort.getId(), sort.getName()), items.get(sort.getId())));
        }
        if (callback != null) {
            callback.onDataLoaded(groups);
        }
    }

    private static TransitionItem parse(JSONObject json) {
        String file = json.optString("file");
        // optString gives an empty string for a missing key, so an item without a file gets source
        // type -1 and the others 0.
        TransitionItem item = new TransitionItem(TextUtils.isEmpty(file) ? -1 : 0,
                json.optString("name"), json.optString("cover"));
        item.setId(json.optString("id"));
        item.setUrl(file);
        return item;
    }

    /**
     * Downloads the item's file; once it is on the device the item at that position is applied.
     */
    public void download(Context context, final int position, final TransitionItem item) {
        final DownLoadUtils download = new DownLoadUtils(context, position, item.getUrl(),
                item.getDownloadFile().getAbsolutePath());
        // Kept until it fails, finishes or is cancelled, so cancel can reach it.
        downloads.add(download);
        download.DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int error) {
                downloads.remove(download);
                if (callback != null) {
                    callback.onLoadError(1, R.string.please_check_network);
                }
            }

            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String filePath) {
                downloads.remove(download);
                // The local path is set before the callback, so the panel can apply the file at
                // once.
                item.setLocalPath(filePath);
                if (callback != null) {
                    callback.onItemSelected(position, item);
                }
            }

            @Override
            public void Canceled(long id) {
                downloads.remove(download);
            }
        });
    }

    /** Drops the loads and downloads still under way. */
    public void cancel() {
        if (sortLoader != null) {
            sortLoader.cancel();
        }
        // Iterates a copy, so a listener removing its download while this loop runs does not
        // disturb the iteration.
        for (DownLoadUtils download : new ArrayList<>(downloads)) {
            download.setCancel();
        }
    }

    /** The panel is gone: nothing more is told to it. */
    public void release() {
        // Loads and downloads keep running; cancel is what stops them.
        callback = null;
    }
}
