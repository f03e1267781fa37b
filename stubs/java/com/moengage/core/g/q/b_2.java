// Stand-in for MoEngage's Attribute (renamed): one user attribute, name and value.
package com.moengage.core.g.q;

public class b_2 {
    private final String name;
    private final Object value;

    public b_2(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /** The name. */
    public String b() {
        return name;
    }

    /** The value. */
    public Object c() {
        return value;
    }
}
