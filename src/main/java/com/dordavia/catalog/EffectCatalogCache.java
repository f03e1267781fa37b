package com.dordavia.catalog;

import com.dordavia.model.EffectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect packages downloaded so far (one entry per catalogue id, the latest download wins):
 * the panels take their local folders instead of downloading them again.
 */
public class EffectCatalogCache {

    private static final EffectCatalogCache instance = new EffectCatalogCache();

    private final List<EffectItem> items = new ArrayList<>();

    public static EffectCatalogCache getInstance() {
        return instance;
    }

    public synchronized void add(EffectItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.getId() != null && item.getId().equals(items.get(i).getId())) {
                items.set(i, item);
                return;
            }
        }
        items.add(item);
    }

    public synchronized List<EffectItem> getItems() {
        return new ArrayList<>(items);
    }

    public List<EffectItem> getDownloadedList() {
        return getItems();
    }
}
