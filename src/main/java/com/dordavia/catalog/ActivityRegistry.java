package com.dordavia.catalog;

import android.app.Activity;

import com.dordavia.PlayerController;
import com.dordavia.utils.PlaybackUtils;

/**
 * The screen that edits now: when it holds a preview player, the edit panels' PlaybackUtils drive
 * that player until the screen clears it.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();

    private PlayerController player;

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        clear();
        if (activity instanceof PlayerController) {
            player = (PlayerController) activity;
            PlaybackUtils.getInstance().attach(player);
        }
    }

    public void clear() {
        if (player != null) {
            PlaybackUtils.getInstance().detach(player);
            player = null;
        }
    }
}
