package com.dordavia.net.loader;

import android.content.Context;

import com.alvaza.base.http.MD5;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ai.TemplateParser;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.utils.PathUtils;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the music album's templates of one category from the template catalogue ("mvae2" at
 * baseUrl). A template whose zip was downloaded before (getDownloadPath) comes back parsed, with
 * the listing's id, name, icon and url; the others come back as listed.
 */
public class TemplateLoader {

    public interface TemplateLoaderCallback<T> {
        /** The templates of the category key. */
        void onDataLoaded(String key, List<T> data);

        void onResult(List<T> list);

        void onFailed();
    }

    private static final String TYPE = "mvae2";

    private final TemplateLoaderCallback<AETemplateInfo> callback;
    private final List<SortLoader> running = new ArrayList<>();

    public TemplateLoader(Context context, TemplateLoaderCallback<AETemplateInfo> callback) {
        this.callback = callback;
    }

    public void loadTemplates(String baseUrl, String sortKey) {
        SortLoader loader = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onDataLoaded(List items, String key) {
                List<AETemplateInfo> templates = new ArrayList<>();
                for (Object item : items) {
                    templates.add(local((AETemplateInfo) item));
                }
                callback.onDataLoaded(key, templates);
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        }, null, baseUrl, TYPE);
        running.add(loader);
        loader.loadData(sortKey);
    }

    /** Where a template's zip is downloaded to. */
    public String getDownloadPath(String url) {
        return new File(PathUtils.getAETemplateDir(), MD5.getMD5(url) + ".zip").getAbsolutePath();
    }

    /** Drops the answers of loads still under way. */
    public void cancel() {
        for (SortLoader loader : running) {
            loader.cancel();
        }
        running.clear();
    }

    private AETemplateInfo local(AETemplateInfo listed) {
        if (listed.getUrl() == null || !new File(getDownloadPath(listed.getUrl())).isFile()) {
            return listed;
        }
        try {
            AETemplateInfo parsed = TemplateParser.parse(getDownloadPath(listed.getUrl()));
            parsed.setId(listed.getId());
            parsed.setName(listed.getName());
            parsed.setIconPath(listed.getIconPath());
            parsed.setCover(listed.getCover());
            parsed.setUrl(listed.getUrl());
            return parsed;
        } catch (JSONException | IOException e) {
            return listed;
        }
    }
}
