package com.moengage.evaluator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterEvaluator
{

    private JSONObject filtersJSON;
    private JSONObject dataJSON;

    public FilterEvaluator(JSONObject filters, JSONObject dataJSON)
    {
        this.filtersJSON = filters;
        this.dataJSON = dataJSON;
    }

    private boolean evaluateCondition(Condition condition, Object value) throws InvalidConditionException
    {
        ConditionEvaluator evaluator = new ConditionEvaluator(condition);
        return evaluator.evaluate(value);
    }

    // True when the only filter is the "all users" custom segment.
    private boolean isAllUsersFilter(JSONArray filters) throws JSONException
    {
        // Only reached with a non-empty array, so index 0 always exists.
        if (filters.length() > 1) {
            return false;
        }
        JSONObject filterObject = filters.getJSONObject(0);
        return (("custom_segments".equals(filterObject.optString("filter_type"))) && ("moe_all_users".equals(filterObject.optString("id"))));
    }

    /**
     * Throws InvalidFilterException if either JSON is null. An absent or non-array "filters" gives
     * false; an empty array gives true.
     */
    public boolean evaluate() throws JSONException, InvalidConditionException, InvalidFilterException
    {
        if ((this.filtersJSON == null) || (this.dataJSON == null)) {
            throw new InvalidFilterException("Provided filters are null");
        }
        // A missing operator gives "", and the checks below are case-sensitive, so any other
        // operator returns the last filter's result.
        String filterOperator = this.filtersJSON.optString("filter_operator");
        Object filtersObject = this.filtersJSON.opt("filters");
        boolean filterMatch = false;
        JSONArray filters;
        if ((filtersObject instanceof JSONArray)) {
            filters = (JSONArray) filtersObject;
            if (filters.length() == 0) {
                return true;
            }
            if (isAllUsersFilter(filters)) {
                return true;
            }
        } else {
            return false;
        }
        // With "and", [match, miss] returns false at the second filter; with "or" it returns true
        // at the first.
        for (int i = 0; i < filters.length(); ++i) {
            JSONObject singleFilter = filters.getJSONObject(i);
            Condition condition = new Condition();
            condition.parse(singleFilter);
            Object value = this.dataJSON.opt(condition.getAttributeName());
            // A filter counts as a match only if it passes both DataTypeValidator and evaluateCondition.
            boolean validFilter = new DataTypeValidator(condition, value).isValid();
            if ((!validFilter) || (!evaluateCondition(condition, value))) {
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
