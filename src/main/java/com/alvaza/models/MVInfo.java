package com.alvaza.models;

/**
 * A registered MV (template pack).
 */
public interface MVInfo {
    int getId();

    String getName();
}
