// Stand-in for MoEngage's filter value check: the attribute value exists and has the
// condition's data type.
package com.moengage.evaluator;

public class DataTypeValidator {
    private final Condition condition;
    private final Object value;

    public DataTypeValidator(Condition condition, Object value) {
        this.condition = condition;
        this.value = value;
    }

    public boolean isValid() {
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
