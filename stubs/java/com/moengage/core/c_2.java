// Stand-in for MoEngage's Properties (renamed): the attributes of one event.
package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    /** Renamed addAttribute; a later value for the same name replaces the earlier one. */
    public c_2 a(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
