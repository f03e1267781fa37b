// Stand-in for MoEngage's filter condition: one attribute test read from a filter object
// such as {"name":"city","data_type":"string","operator":"in","value":["Pune"],"negate":false}.
package com.moengage.evaluator;

import org.json.JSONObject;

public class Condition {
    String name;
    String dataType;
    String operator;
    Object value;
    Object value1;
    boolean negate;
    boolean caseSensitive;

    /** Reads the condition from one filter object. */
    public void parse(JSONObject filter) {
        name = filter.optString("name");
        dataType = filter.optString("data_type");
        operator = filter.optString("operator");
        value = filter.opt("value");
        value1 = filter.opt("value1");
        negate = filter.optBoolean("negate");
        caseSensitive = filter.optBoolean("case_sensitive");
    }

    /** The attribute the condition tests. */
    public String getAttributeName() {
        return name;
    }
}
