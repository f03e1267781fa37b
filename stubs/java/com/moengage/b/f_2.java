// Stand-in for MoEngage's filter value check (renamed): the attribute value exists and has the
// condition's data type.
package com.moengage.b;

public class f_2 {
    private final a condition;
    private final Object value;

    public f_2(a condition, Object value) {
        this.condition = condition;
        this.value = value;
    }

    public boolean a() {
        if (value == null) {
            return false;
        }
        switch (condition.dataType) {
            case "string":
                return value instanceof String;
            case "double":
                return value instanceof Number;
            case "bool":
                return value instanceof Boolean;
            default:
                return false;
        }
    }
}
