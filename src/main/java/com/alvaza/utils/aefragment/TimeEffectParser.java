/*
 * Routes a time effect item to the handler registered for its type and returns the visuals that
 * handler builds. The registry is filled once in the static block with handlers for SLOW and
 * REPEAT. register is private, so any other type yields null. prepareVideo and findVideo are
 * helpers for handlers. The first makes a software-decoded copy that keeps audio and is not
 * reversed; the second pulls the video out of the first visual.
 */
package com.alvaza.utils.aefragment;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.EffectItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeEffectParser {

    private static String TAG = "TimeEffectUtils";
    private static Map<EffectType, EffectHandler> handlers;
    
    static {
        handlers = new HashMap<>();
        register(EffectType.SLOW, new SlowEffectHandler());
        register(EffectType.REPEAT, new RepeatEffectHandler());
    }
    
    static VideoObject prepareVideo(VideoObject src) {
        VideoObject videoObject = (VideoObject) src.copy();
        videoObject.setForceSWDecoder(true);
        videoObject.setPreserveAudio(true);
        videoObject.setReversed(false);
        return videoObject;
    }

    /**
     * visualList must be non-empty. Only the first entry, or the first child of a group in that
     * slot, is examined, and anything that is not a VideoObject gives null.
     */
    static  VideoObject findVideo(List<VisualM> visualList) {
        VideoObject result = null;
        VisualM obj = visualList.get(0);
        if (obj instanceof MGroup) {
            VisualM visual = ((MGroup) obj).getVisual(0);
            if (visual instanceof VideoObject)
                result = (VideoObject) visual;
        } else if (obj instanceof VideoObject)
            result = (VideoObject) obj;
        return result;
    }
    
    
    private static void register(EffectType type, EffectHandler handler) {
        handlers.put(type, handler);
    }
    
    public interface EffectHandler {
        List<VisualM> handle(MediaObject media, float total, List<VisualM> lastVisual, float start, float effectDuration, Object... ext);
    }

    public static List<VisualM> parse(MediaObject media, float total, EffectItem item, List<VisualM> lastVisual, Object... ext) {
        EffectHandler handler = handlers.get(item.getType());
        // An item whose start is not below its end, or whose type has no handler, returns null.
        // Otherwise the media's bound image objects are cleared before the handler runs.
        if (item.getStart() < item.getEnd() && handler != null) {
            if (media != null)
                media.cleanBindedImageObjectInternal();
            // The item's start and end are passed unchanged, along with total, the previous
            // visuals and any extra arguments.
            return handler.handle(media, total, lastVisual, item.getStart(), item.getEnd(), ext);
        }
        LogUtil.i(TAG, "parseEffect: null");
        return null;
    }
}
