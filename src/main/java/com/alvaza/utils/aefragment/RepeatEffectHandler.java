package com.alvaza.utils.aefragment;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

/**
 * Repeats [start, end) seconds of the clip the number of times given as first argument (2
 * when none); the rest of the clip moves later by the repeated time.
 */
class RepeatEffectHandler implements TimeEffectParser.EffectHandler {
    private static final int DEFAULT_TIMES = 2;

    RepeatEffectHandler() {
    }

    @Override
    public List<VisualM> handle(MediaObject media, float total, List<VisualM> lastVisual, float start, float end,
                                Object... ext) {
        int times = ext != null && ext.length > 0 && ext[0] instanceof Number
                ? ((Number) ext[0]).intValue() : DEFAULT_TIMES;
        if (times < 1) {
            return lastVisual;
        }
        return SlowEffectHandler.replace(lastVisual, start, end, times, 1f);
    }
}
