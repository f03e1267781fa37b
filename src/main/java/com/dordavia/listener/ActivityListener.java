package com.dordavia.listener;

/**
 * What an edit panel asks of its host's bottom bar: enable the confirm button, enable or hide the
 * menu. setMenuEnabled and setEditable are the same call as setBottomBarEnabled.
 */
public interface ActivityListener {

    void enableSure(boolean enable);

    void setBottomBarEnabled(boolean enabled);

    default void setMenuEnabled(boolean enabled) {
        setBottomBarEnabled(enabled);
    }

    default void setEditable(boolean enabled) {
        setBottomBarEnabled(enabled);
    }

    void setMenuHidden(boolean hidden);
}
