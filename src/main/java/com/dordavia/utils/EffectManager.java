package com.dordavia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.dordavia.catalog.EffectCatalogCache;
import com.dordavia.model.EffectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The effect packages registered with the engine: catalogue id to the engine's filter id, and
 * filter id to the effect (its colour and duration on the timeline).
 */
public class EffectManager {

    private static final EffectManager instance = new EffectManager();
    /** The colours of the effects' strips on the timeline, one per registration in turn. */
    private static final int[] COLORS = {Color.parseColor("#F45C6B"), Color.parseColor("#5CA8F4"),
            Color.parseColor("#F4C95C"), Color.parseColor("#6BD38A"), Color.parseColor("#B27CF0")};

    private final Map<String, Integer> filterIds = new HashMap<>();
    private final SparseArray<EffectItem> effects = new SparseArray<>();
    /** Package URL to the catalogue id fetched from it. */
    private final Map<String, String> downloaded = new HashMap<>();
    private List<EffectItem> effectList = new ArrayList<>();

    public static EffectManager getInstance() {
        return instance;
    }

    /**
     * Makes a downloaded effect usable: its package is registered with the engine (path, a freeze
     * frame's snapshot, goes to the panel with the selection; the package draws over it).
     */
    public void apply(Context context, EffectItem item, VirtualVideoView player, String path) {
        registerEffect(context, item, player, null);
    }

    /** Notes that the package at url is the catalogue's effect id. */
    public synchronized void addEffect(String url, String id) {
        downloaded.put(url, id);
    }

    /** Gives the listed effects the filter id, colour and duration they were registered with. */
    public synchronized void refresh(ArrayList<EffectItem> items) {
        for (EffectItem item : items) {
            EffectItem registered = effects.get(getFilterId(item.getId()));
            if (registered != null && registered != item) {
                item.setFilterId(registered.getFilterId());
                item.setColor(registered.getColor());
                item.setDuration(registered.getDuration());
                item.setPath(registered.getPath());
            }
        }
    }

    /** The engine's filter id of the catalogue's effect id, 0 when it is not registered. */
    public synchronized int getFilterId(String id) {
        Integer filterId = id == null ? null : filterIds.get(id);
        return filterId == null ? 0 : filterId;
    }

    public int findFilterId(String key) {
        return getFilterId(key);
    }

    public synchronized EffectItem getEffect(int filterId) {
        return effects.get(filterId);
    }

    public EffectItem getEffectItem(int filterId) {
        return getEffect(filterId);
    }

    /**
     * Registers the effect's package (its folder on the device, or path when given) with the
     * engine; an effect registered before keeps its filter id.
     *
     * @return whether the effect has a filter id now
     */
    public synchronized boolean registerEffect(Context context, EffectItem item, VirtualVideoView player, String path) {
        int known = getFilterId(item.getId());
        if (known != 0) {
            item.setFilterId(known);
            EffectItem registered = effects.get(known);
            if (registered != null) {
                item.setColor(registered.getColor());
            }
            return true;
        }
        String dir = path == null ? item.getPath() : path;
        if (!FileUtils.isExist(dir)) {
            return false;
        }
        int filterId = AlvaZa.registerCustomFilter(context, dir);
        if (filterId <= 0) {
            return false;
        }
        item.setFilterId(filterId);
        item.setColor(COLORS[effects.size() % COLORS.length]);
        effects.put(filterId, item);
        cacheFilterId(item.getId(), filterId);
        return true;
    }

    public synchronized void registerEffect(String key, int filterId) {
        cacheFilterId(key, filterId);
    }

    public synchronized void cacheFilterId(String id, int filterId) {
        if (id != null && filterId != 0) {
            filterIds.put(id, filterId);
        }
    }

    /**
     * Registers the effect from its package on the device: path when given, else its own folder
     * or the one downloaded before under its id.
     *
     * @return whether the effect is registered now
     */
    public boolean downloadEffect(Context context, EffectItem item, VirtualVideoView player, String path) {
        if (path == null && !FileUtils.isExist(item.getPath())) {
            for (EffectItem local : EffectCatalogCache.getInstance().getItems()) {
                if (local.getId() != null && local.getId().equals(item.getId())) {
                    item.setPath(local.getPath());
                }
            }
        }
        return registerEffect(context, item, player, path);
    }

    /** The effects of the category shown. */
    public synchronized void setEffectList(List<EffectItem> list) {
        effectList = new ArrayList<>(list);
    }

    public void saveEffectList(List<EffectItem> list) {
        setEffectList(list);
    }
}
