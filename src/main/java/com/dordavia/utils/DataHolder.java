package com.dordavia.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands data between the editor's screens by key (for example the scene list under
 * "intent_extra_scene"), where an Intent extra would copy it.
 */
public class DataHolder {

    private static final DataHolder instance = new DataHolder();
    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) data.get(key);
    }
}
