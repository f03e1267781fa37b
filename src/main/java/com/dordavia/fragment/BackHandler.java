package com.dordavia.fragment;

/**
 * Hook for components that take part in back-press handling.
 */
public interface BackHandler {

    boolean onBackPressed();
}
