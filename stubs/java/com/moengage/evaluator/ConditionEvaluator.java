// Stand-in for MoEngage's condition evaluator: tests an attribute value against one
// condition (is, in, contains, starts_with, ends_with, greater_than, less_than, between), then
// applies negate.
package com.moengage.evaluator;

import org.json.JSONArray;

import java.util.Locale;

/**
 * Handles only strings, numbers and booleans, with just the operators in its switch statements:
 * any value that is neither a Number nor a Boolean is compared as its text, and any other operator
 * throws InvalidConditionException, whereas MoEngage's own evaluator covers further data types and
 * operators.
 */
public class ConditionEvaluator {
    private final Condition condition;

    public ConditionEvaluator(Condition condition) {
        this.condition = condition;
    }

    public boolean evaluate(Object value) throws InvalidConditionException {
        boolean result;
        if (value instanceof Number) {
            result = evaluateNumber(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            result = evaluateEquals(value);
        } else {
            result = evaluateString(String.valueOf(value));
        }
        return condition.negate != result;
    }

    private boolean evaluateString(String value) throws InvalidConditionException {
        String actual = text(value);
        switch (condition.operator) {
            case "is":
            case "in":
                return evaluateEquals(value);
            case "contains":
                return actual.contains(text(condition.value));
            case "starts_with":
                return actual.startsWith(text(condition.value));
            case "ends_with":
                return actual.endsWith(text(condition.value));
            default:
                throw new InvalidConditionException("Unsupported string operator: " + condition.operator);
        }
    }

    private boolean evaluateNumber(double value) throws InvalidConditionException {
        switch (condition.operator) {
            case "is":
            case "in":
                return evaluateEquals(value);
            case "greater_than":
                return value > number(condition.value);
            case "less_than":
                return value < number(condition.value);
            case "between":
                return value >= number(condition.value) && value <= number(condition.value1);
            default:
                throw new InvalidConditionException("Unsupported number operator: " + condition.operator);
        }
    }

    /** True when the value equals the condition value, or any element of a condition array. */
    private boolean evaluateEquals(Object value) throws InvalidConditionException {
        if (!condition.operator.equals("is") && !condition.operator.equals("in")) {
            throw new InvalidConditionException("Unsupported operator: " + condition.operator);
        }
        if (condition.value instanceof JSONArray) {
            JSONArray values = (JSONArray) condition.value;
            for (int i = 0; i < values.length(); i++) {
                if (same(value, values.opt(i))) {
                    return true;
                }
            }
            return false;
        }
        return same(value, condition.value);
    }

    private boolean same(Object actual, Object expected) throws InvalidConditionException {
        if (actual instanceof Number) {
            return ((Number) actual).doubleValue() == number(expected);
        }
        if (actual instanceof Boolean) {
            return expected != null && actual.toString().equalsIgnoreCase(expected.toString());
        }
        return text(actual).equals(text(expected));
    }

    private String text(Object value) {
        String text = String.valueOf(value);
        return condition.caseSensitive ? text : text.toLowerCase(Locale.US);
    }

    private static double number(Object value) throws InvalidConditionException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new InvalidConditionException("Not a number: " + value);
        }
    }
}
