package com.alvaza.utils.aefragment;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Slow motion over [start, end) seconds of the clip: the video is cut in three, the middle
 * part plays at the speed given as first argument (0.5 when none) and the part after it moves
 * later on the timeline by the time gained.
 */
class SlowEffectHandler implements TimeEffectParser.EffectHandler {
    private static final float DEFAULT_SPEED = 0.5f;

    SlowEffectHandler() {
    }

    @Override
    public List<VisualM> handle(MediaObject media, float total, List<VisualM> lastVisual, float start, float end,
                                Object... ext) {
        float speed = ext != null && ext.length > 0 && ext[0] instanceof Number
                ? ((Number) ext[0]).floatValue() : DEFAULT_SPEED;
        if (!(speed > 0)) {
            return lastVisual;
        }
        return replace(lastVisual, start, end, 1, speed);
    }

    /**
     * Splits the list's video at [start, end) seconds of its timeline; the middle part is
     * played times over at speed. The list (or the video's group) is changed in place.
     */
    static List<VisualM> replace(List<VisualM> visuals, float start, float end, int times, float speed) {
        if (visuals == null || visuals.isEmpty()) {
            return visuals;
        }
        VideoObject video = TimeEffectParser.findVideo(visuals);
        if (video == null) {
            return visuals;
        }
        List<VisualM> parts = split(video, MiscUtils.s2ms(start), MiscUtils.s2ms(end), times, speed);
        VisualM first = visuals.get(0);
        if (first instanceof MGroup) {
            MGroup group = (MGroup) first;
            group.remove(video);
            for (VisualM part : parts) {
                group.addVisual(part);
            }
        } else {
            int index = visuals.indexOf(video);
            visuals.remove(index);
            visuals.addAll(index, parts);
        }
        return visuals;
    }

    /**
     * The clip before startMs, the effect part (times copies at speed) and the clip after
     * endMs, one after another on the timeline. Offsets are from the clip's timeline start.
     */
    static List<VisualM> split(VideoObject video, int startMs, int endMs, int times, float speed) {
        int timelineStart = video.getTimelineStart();
        int sourceStart = video.getSourceStart();
        int sourceEnd = video.getSourceEnd();
        float clipSpeed = video.getSpeed();
        int from = Math.max(sourceStart, Math.min(sourceEnd, sourceStart + Math.round(startMs * clipSpeed)));
        int to = Math.max(from, Math.min(sourceEnd, sourceStart + Math.round(endMs * clipSpeed)));
        List<VisualM> parts = new ArrayList<>();
        int at = timelineStart;
        at = addPart(parts, video, sourceStart, from, clipSpeed, at, false);
        for (int i = 0; i < times; i++) {
            at = addPart(parts, video, from, to, clipSpeed * speed, at, true);
        }
        addPart(parts, video, to, sourceEnd, clipSpeed, at, false);
        return parts;
    }

    private static int addPart(List<VisualM> parts, VideoObject video, int from, int to, float speed, int at,
                               boolean effect) {
        if (to <= from) {
            return at;
        }
        VideoObject part = effect ? TimeEffectParser.prepareVideo(video) : (VideoObject) video.copy();
        part.setTrim(from, to);
        part.setSpeed(speed);
        int length = Math.round((to - from) / speed);
        part.setTimelineRange(at, at + length);
        parts.add(part);
        return at + length;
    }
}
