package com.moengage.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2
{

    private JSONObject a;
    private JSONObject b;

    public b_2(JSONObject filters, JSONObject dataJSON)
    {
        this.a = filters;
        this.b = dataJSON;
    }

    private boolean a(a condition, Object value) throws d_2
    {
        c_2 evaluator = new c_2(condition);
        return evaluator.e(value);
    }

    // True when the only filter is the "all users" custom segment.
    private boolean c(JSONArray filters) throws JSONException
    {
        // Only reached with a non-empty array, so index 0 always exists.
        if (filters.length() > 1) {
            return false;
        }
        JSONObject filterObject = filters.getJSONObject(0);
        return (("custom_segments".equals(filterObject.optString("filter_type"))) && ("moe_all_users".equals(filterObject.optString("id"))));
    }

    /**
     * Throws e_2 if either JSON is null. An absent or non-array "filters" gives false; an empty
     * array gives true.
     */
    public boolean b() throws JSONException, d_2, e_2
    {
        if ((this.a == null) || (this.b == null)) {
            throw new e_2("Provided filters are null");
        }
        // A missing operator gives "", and the checks below are case-sensitive, so any other
        // operator returns the last filter's result.
        String filterOperator = this.a.optString("filter_operator");
        Object filtersObject = this.a.opt("filters");
        boolean filterMatch = false;
        JSONArray filters;
        if ((filtersObject instanceof JSONArray)) {
            filters = (JSONArray) filtersObject;
            if (filters.length() == 0) {
                return true;
            }
            if (c(filters)) {
                return true;
            }
        } else {
            return false;
        }
        // With "and", [match, miss] returns false at the second filter; with "or" it returns true
        // at the first.
        for (int i = 0; i < filters.length(); ++i) {
            JSONObject singleFilter = filters.getJSONObject(i);
            a condition = new a();
            condition.j(singleFilter);
            Object value = this.b.opt(condition.c());
            // A filter counts as a match only if it passes both the f_2 check and a(...).
            boolean validFilter = new f_2(condition, value).a();
            if ((!validFilter) || (!a(condition, value))) {
                filterMatch = false;
            } else {
                filterMatch = true;
            }
            // "or" stops at the first match, "and" at the first mismatch.
            if ((filterMatch) && (filterOperator.equals("or"))) {
                return true;
            }
            if ((!filterMatch) && (filterOperator.equals("and")))
                return false;
        }
        return filterMatch;
    }

}
