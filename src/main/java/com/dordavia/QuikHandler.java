package com.dordavia;

import java.util.List;

/**
 * The host's Quik themes.
 */
public interface QuikHandler {

    /** The themes, in the order the theme list shows them. */
    List<?> getThemeList();
}
