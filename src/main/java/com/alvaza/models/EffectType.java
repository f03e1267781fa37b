package com.alvaza.models;

/**
 * Special effects. Every type from SLOW to REVERSE is a time effect: keep them together and in
 * this order.
 */
public enum EffectType {
    NONE, SLOW, REPEAT, REVERSE
}
