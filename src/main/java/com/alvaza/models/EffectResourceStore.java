package com.alvaza.models;

/**
 * Where effect providers find their resources (masks, lookup images) by name.
 */
public interface EffectResourceStore {
    String getResourcePath(String name);
}
