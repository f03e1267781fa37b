/*
 * Return true when the back press was consumed, false otherwise.
 */
package com.lantelix.tv.homePages.FragmentOnBack;

public interface BackPressHandler {
    public boolean onBackPressed();
}
