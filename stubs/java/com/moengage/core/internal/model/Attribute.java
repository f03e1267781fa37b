// Stand-in for MoEngage's Attribute: one user attribute, name and value.
package com.moengage.core.internal.model;

public class Attribute {
    private final String name;
    private final Object value;

    public Attribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /** The name. */
    public String getName() {
        return name;
    }

    /** The value. */
    public Object getValue() {
        return value;
    }
}
