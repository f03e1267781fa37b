package com.lantelix.tv.listeners;

/**
 * The onboarding category and creator adapters tell their screen that the selection changed.
 */
public interface AdapterListener {
    void onDataChanged();
}
