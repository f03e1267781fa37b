package com.dordavia.utils;

import android.content.Context;

import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dordavia.R;
import com.dordavia.model.TransitionItem;
import com.dordavia.model.TransitionTagInfo;

/**
 * Builds the engine's transition for an item of the transition catalogue: a built-in item (source
 * type -1) is the engine's transition named by its id ("blink_black" is TRANSITION_BLINK_BLACK),
 * a downloaded one the engine's shader transition on its file; no item is no transition. The tag
 * remembers where it was picked.
 */
public class TransitionFactory {

    private static final TransitionFactory instance = new TransitionFactory();

    public static TransitionFactory getInstance() {
        return instance;
    }

    public Transition createFromItem(Context context, TransitionItem item, int mode) {
        return createFromItemAt(context, item, 0, -1, mode);
    }

    public Transition createFromItemAt(Context context, TransitionItem item, int sortPos, int pos, int mode) {
        Transition transition;
        if (item == null) {
            transition = new Transition(TransitionType.TRANSITION_NULL);
            transition.setTitle(context.getString(R.string.none));
        } else {
            if (item.getSourceType() == -1) {
                transition = new Transition(builtIn(item.getId()));
            } else {
                String path = item.getLocalPath() != null ? item.getLocalPath()
                        : item.getDownloadFile().getAbsolutePath();
                transition = new Transition(TransitionType.TRANSITION_GLSL, path);
            }
            transition.setTitle(item.getName());
        }
        TransitionTagInfo tag = new TransitionTagInfo();
        tag.setName(transition.getTitle());
        tag.setSortIndex(sortPos);
        tag.setItemIndex(pos);
        transition.setTag(tag);
        return transition;
    }

    private static TransitionType builtIn(String id) {
        for (TransitionType type : TransitionType.values()) {
            if (type.name().equalsIgnoreCase("TRANSITION_" + id)) {
                return type;
            }
        }
        return TransitionType.TRANSITION_NULL;
    }
}
