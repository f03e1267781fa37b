/*
 * Scene picks linear for at most one media and combination for several.
 */
package com.alvaza.models;

public enum PermutationMode {
    LINEAR_MODE, COMBINATION_MODE
}
