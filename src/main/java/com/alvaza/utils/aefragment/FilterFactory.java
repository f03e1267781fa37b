/*
 * Every add method follows the same sequence: clipDuration caps the length, createVisual builds an
 * ImageObject (a VideoObject for a video that is not a GIF) and sets its timeline range from
 * start, applyMediaConfig sets the crop, the display rectangle, rotation, flip, filters and
 * blending, and the visual is appended to the caller's list. The animated variants then add one
 * MOVE animation through applyGroupAnimation. Each add method returns the length it placed, which
 * a caller can add to lastDuration and totalVideoTime for the next clip. Video clips are also
 * appended to videoObjects when that list is given, and they take their music filter from
 * filterOrdinal and createAudioFilter.
 */
package com.alvaza.utils.aefragment;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.Animation;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AudioFilterState;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * Turns a media into the editor's visuals: an image or video clip placed in its scene, with
 * crop, rotation, flip, filters, animation and sound settings. Times are ms; a clip starts at
 * lastDuration within its scene and lasts the media's timeline length (cut at limitMs of the
 * whole video when a limit is set).
 */
public class FilterFactory {

    /**
     * Returns the length actually placed, which may be shorter than the media's timeline length.
     * For example, with limitMs 12000 and totalVideoTime 10000, a 5 s media returns 2000.
     */
    public static int addImage(Context context, List<VisualM> list, PermutationMode mode, MediaObject media,
                               int totalVideoTime, int limitMs, int index, boolean alpha, boolean isGif,
                               Rect sceneRect, int lastDuration) {
        int duration = clipDuration(media, totalVideoTime, limitMs);
        // If the media is in fact a video and isGif is false, a VideoObject is still built here,
        // but it is not recorded in any videoObjects list and it gets only the media's own music
        // filter.
        ImageObject image = createVisual(media, start(mode, lastDuration), duration, isGif, null, null);
        // This must follow creation because the crop and show rectangles are set on the built
        // object, and attachImage, called inside, then binds the media to that object.
        applyMediaConfig(context, image, media, isGif, sceneRect, alpha);
        list.add(image);
        return duration;
    }

    /**
     * This is the only add method that forwards an AudioFilterState, so the state's filter can
     * apply when the media's own filter is NORMAL.
     */
    public static int addVideo(Context context, List<VisualM> list, List<VideoObject> videoObjects,
                               PermutationMode mode, MediaObject media, int totalVideoTime, int limitMs,
                               int index, boolean alpha, boolean isGif, int lastDuration, Rect sceneRect,
                               AudioFilterState audioFilterState) {
        int duration = clipDuration(media, totalVideoTime, limitMs);
        ImageObject video = createVisual(media, start(mode, lastDuration), duration, isGif, videoObjects,
                audioFilterState);
        applyMediaConfig(context, video, media, isGif, sceneRect, alpha);
        list.add(video);
        return duration;
    }

    /**
     * The group comes straight from the caller and is applied only if it is valid. This differs
     * from applyAnimation, which walks the media's own group list.
     */
    public static int addImageAnimation(boolean isGif, List<VisualM> list, PermutationMode mode, MediaObject media,
                                        AnimationGroup group, int limitMs, int index, boolean alpha,
                                        int totalVideoTime, int lastDuration, Rect sceneRect) {
        int duration = clipDuration(media, totalVideoTime, limitMs);
        ImageObject image = createVisual(media, start(mode, lastDuration), duration, isGif, null, null);
        applyMediaConfig(null, image, media, isGif, sceneRect, alpha);
        // The animation is added after the crop and display rectangle are in place, and the frame
        // used for its key frame centres is the same sceneRect.
        applyGroupAnimation(image, media, group, sceneRect);
        list.add(image);
        return duration;
    }

    /**
     * Gives the same result as addImageAnimation; no rectangle-specific handling happens here.
     */
    public static int addImageRectAnimation(boolean isGif, List<VisualM> list, PermutationMode mode, MediaObject media,
                                            AnimationGroup group, int limitMs, int index, boolean alpha,
                                            int totalVideoTime, int lastDuration, Rect sceneRect) {
        return addImageAnimation(isGif, list, mode, media, group, limitMs, index, alpha, totalVideoTime,
                lastDuration, sceneRect);
    }

    /**
     * Like addVideo, but with no audio state, so filterOrdinal falls back to the media's own
     * filter type and no custom filter is attached.
     */
    public static int addVideoAnimation(boolean isGif, List<VisualM> list, List<VideoObject> videoObjects,
                                        PermutationMode mode, MediaObject media, AnimationGroup group,
                                        int totalVideoTime, int limitMs, int index, boolean alpha, int lastDuration,
                                        Rect sceneRect) {
        int duration = clipDuration(media, totalVideoTime, limitMs);
        ImageObject video = createVisual(media, start(mode, lastDuration), duration, isGif, videoObjects, null);
        applyMediaConfig(null, video, media, isGif, sceneRect, alpha);
        applyGroupAnimation(video, media, group, sceneRect);
        list.add(video);
        return duration;
    }

    /**
     * Gives the same result as addVideoAnimation.
     */
    public static int addVideoRectAnimation(boolean isGif, List<VisualM> list, List<VideoObject> videoObjects,
                                            PermutationMode mode, MediaObject media, AnimationGroup group,
                                            int totalVideoTime, int limitMs, int index, boolean alpha,
                                            int lastDuration, Rect sceneRect) {
        return addVideoAnimation(isGif, list, videoObjects, mode, media, group, totalVideoTime, limitMs, index,
                alpha, lastDuration, sceneRect);
    }

    /**
     * Side by side (linear) clips start after the ones before; combined clips all start at 0.
     */
    private static int start(PermutationMode mode, int lastDuration) {
        // With LINEAR_MODE and lastDuration 4000, the clip spans 4000 to 4000 + duration. Any
        // other mode places it at 0 whatever lastDuration is.
        return mode == PermutationMode.LINEAR_MODE ? lastDuration : 0;
    }

    /**
     * The media's timeline length in ms, cut so the video does not pass limitMs (0: no limit).
     */
    static int clipDuration(MediaObject media, int totalVideoTime, int limitMs) {
        int duration = MiscUtils.s2ms(media.getLineDuration());
        if (limitMs > 0) {
            // limitMs - totalVideoTime is the room left. Math.max keeps the result from going
            // negative once the video already passes the limit, so a limit of 10000 with a total
            // of 12000 gives 0 rather than -2000.
            duration = Math.max(0, Math.min(duration, limitMs - totalVideoTime));
        }
        return duration;
    }

    /**
     * An image clip, or for a video (not in a GIF) a video clip with its trim, speed and sound.
     */
    private static ImageObject createVisual(MediaObject media, int start, int duration, boolean isGif,
                                            List<VideoObject> videoObjects, AudioFilterState audioFilterState) {
        ImageObject visual;
        // A video flagged as GIF is treated as an image: it becomes an ImageObject with no trim,
        // speed or audio settings.
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !isGif) {
            VideoObject video = new VideoObject(media.getMediaPath(), 0, start, duration, false);
            video.setWidth(media.getWidthInternal());
            video.setHeight(media.getHeightInternal());
            // Trim is set only when the end is after the start; equal or reversed values leave the
            // video untrimmed.
            if (media.getTrimEnd() > media.getTrimStart()) {
                video.setTrim(MiscUtils.s2ms(media.getTrimStart()), MiscUtils.s2ms(media.getTrimEnd()));
            }
            video.setSpeed(media.getSpeed());
            video.setVolume(media.getMixFactor());
            video.setReversed(media.isAudioMute());
            video.setForceSWDecoder(media.isForceSWDecoder());
            video.setAudioFade(MiscUtils.s2ms(media.getAudioFadeIn()), MiscUtils.s2ms(media.getAudioFadeOut()));
            // Muted media skip the music filter entirely.
            if (!media.isAudioMute()) {
                attachAudioState(video, media, audioFilterState);
            }
            // A null list just skips the registration.
            if (videoObjects != null) {
                videoObjects.add(video);
            }
            visual = video;
        } else {
            visual = new ImageObject(media.getMediaPath(), duration, media.getWidthInternal(), media.getHeightInternal());
        }
        // Both kinds get the same timeline range, from start to start + duration in ms.
        visual.setTimelineRange(start, start + duration);
        return visual;
    }

    /**
     * Crop, place in the frame, rotation, flip, filters and blending of the media.
     */
    public static void applyMediaConfig(Context context, ImageObject image, MediaObject media, boolean isGif,
                                        Rect frame, boolean alpha) {
        // An absent or empty crop falls back to the whole media, from 0,0 to its internal width
        // and height. The copy keeps later changes to the media's rectangle from reaching the
        // image.
        Rect clip = media.getClipRect() != null && !media.getClipRect().isEmpty()
                ? new Rect(media.getClipRect())
                : new Rect(0, 0, media.getWidthInternal(), media.getHeightInternal());
        image.setClipRects(clip, showRect(media, clip, frame));
        attachImage(media, image);
        // Blending is on if either the caller passes alpha or the media has blending enabled. The
        // blend parameters are passed in both cases.
        image.setBlendEnabled(alpha || media.isBlendEnabled());
        image.setBlendParameters(media.getBlendParameters());
        image.setEnabled(true);
    }

    /**
     * Where the media shows in the frame: its show rectangle (0..1 of the frame), else its crop
     * fitted into the frame.
     */
    private static Rect showRect(MediaObject media, Rect clip, Rect frame) {
        RectF show = media.getShowRectF();
        if (show != null && !show.isEmpty()) {
            // Take a frame of 100,0 to 1180,720 and a show rectangle spanning 0.25 to 0.75
            // horizontally. Left is 100 + 0.25 * 1080 = 370, and right is 100 + 0.75 * 1080 = 910.
            return new Rect(Math.round(frame.left + show.left * frame.width()),
                    Math.round(frame.top + show.top * frame.height()),
                    Math.round(frame.left + show.right * frame.width()),
                    Math.round(frame.top + show.bottom * frame.height()));
        }
        // An empty crop has no usable aspect ratio, and a height of 0 would divide by zero, so the
        // whole frame is used.
        if (clip.isEmpty()) {
            return new Rect(frame);
        }
        float aspect = (float) clip.width() / clip.height();
        // When checkIsLandRotate is true, the ratio is inverted. For example, a 1920x1080 crop,
        // with ratio 1.78, is fitted as 0.5625.
        return MiscUtils.buildSize(media.checkIsLandRotate() ? 1f / aspect : aspect, frame);
    }

    public static void applyFilters(ImageObject image, MediaObject media) {
        List<VisualFilterConfig> filters = media.getFilterList();
        if (filters == null) {
            return;
        }
        for (int i = 0; i < filters.size(); i++) {
            // Filters keep list order, and the third argument is true only for the first one.
            // applyFilters runs once after all are added, even when the list is empty.
            image.addFilter(filters.get(i).getId(), filters.get(i).build(), i == 0);
        }
        image.applyFilters();
    }

    /**
     * Hands the media's rotation, flip and filters to the image and binds the two.
     */
    public static void attachImage(MediaObject media, ImageObject image) {
        // The +360 keeps the result non-negative when the show angle exceeds the media angle. For
        // example, angle 0 with show angle 90 gives 270 instead of -90.
        image.setAngle(media.getAngleInternal() + 360 - media.getShowAngle());
        // The flip enum's declaration order is the integer the image receives, so reordering that
        // enum changes flips.
        image.setFlipType(media.getFlipType().ordinal());
        applyFilters(image, media);
        Rect bounds = image.getBaseBounds();
        // The aspect is passed as 0 when the base bounds have no height, so an unsized image never
        // divides by zero.
        media.bindImageObjectInternal(image, bounds.height() > 0 ? (float) bounds.width() / bounds.height() : 0);
    }

    /**
     * Applies every valid animation group of the media to the image.
     */
    public static void applyAnimation(boolean isGif, MediaObject media, ImageObject image, boolean bounded, Rect frame) {
        List<AnimationGroup> groups = media.getAnimGroupList();
        // A null group list returns without touching the image.
        if (groups == null) {
            return;
        }
        for (AnimationGroup group : groups) {
            if (group.isValid()) {
                applyGroupAnimation(image, media, group, frame);
            }
        }
    }

    /**
     * Moves the image's centre from the first key frame to the last (centres in frame pixels).
     */
    public static void applyGroupAnimation(ImageObject image, MediaObject media, AnimationGroup group, Rect frame) {
        if (!group.isValid()) {
            return;
        }
        List<AnimationObject> frames = group.getAnimationObjectList();
        // Only the first and last key frames are used; any in between are ignored. A single-frame
        // group moves from a point to itself.
        PointF from = center(frames.get(0), frame);
        PointF to = center(frames.get(frames.size() - 1), frame);
        // The interpolation comes from the first key frame only. ACCELERATE and DECELERATE map
        // across, and any other value becomes LINER.
        VisualM.Interpolator2 interp = frames.get(0).getAnimationInterpolation() == AnimationObject.AnimationInterpolation.ACCELERATE
                ? VisualM.Interpolator2.ACCELERATE
                : frames.get(0).getAnimationInterpolation() == AnimationObject.AnimationInterpolation.DECELERATE
                ? VisualM.Interpolator2.DECELERATE : VisualM.Interpolator2.LINER;
        image.setAnimation(VisualM.AnimationType.MOVE, new Animation(interp, from, to));
    }

    /**
     * The centre of a key frame: of its rectangle, or of its four corners.
     */
    static PointF center(AnimationObject key, Rect frame) {
        float x;
        float y;
        // Rectangle positions and corners are taken as fractions of the frame, 0 to 1, since the
        // last line scales them by the frame size.
        if (key.isShowByRectF()) {
            x = key.getRectPosition().centerX();
            y = key.getRectPosition().centerY();
        } else if (key.getLt() != null && key.getRb() != null && key.getRt() != null && key.getLb() != null) {
            // This averages the four corners; for example, x values of 0.2, 0.6, 0.2 and 0.6 give
            // 0.4.
            x = (key.getLt().x + key.getRt().x + key.getLb().x + key.getRb().x) / 4;
            y = (key.getLt().y + key.getRt().y + key.getLb().y + key.getRb().y) / 4;
        } else {
            // Without a rectangle or all four corners, the key frame sits at the frame's centre.
            x = 0.5f;
            y = 0.5f;
        }
        return new PointF(frame.left + x * frame.width(), frame.top + y * frame.height());
    }

    /**
     * The media's own filter wins over the video's.
     */
    public static void applyAudioFilter(AudioObject audio, MediaObject media, AudioFilterState state) {
        audio.setMusicFilter(filterOrdinal(media, state), createAudioFilter(state));
    }

    public static void attachAudioState(VideoObject video, MediaObject media, AudioFilterState state) {
        // Uses the same selection as applyAudioFilter, applied to a video clip's own sound.
        video.setMusicFilter(filterOrdinal(media, state), createAudioFilter(state));
    }

    private static int filterOrdinal(MediaObject media, AudioFilterState state) {
        // Any media filter other than NORMAL wins. A NORMAL media defers to the state, and with no
        // state the media's NORMAL ordinal is used. For example, a NORMAL media with a CUSTOM
        // state gives CUSTOM's ordinal.
        if (media.getMusicFilterType() != MusicFilterType.MUSIC_FILTER_NORMAL || state == null) {
            return media.getMusicFilterType().ordinal();
        }
        return state.getFilterType().ordinal();
    }

    /**
     * The custom filter to hand on; null unless the state holds a custom filter.
     */
    public static AudioFilterState createAudioFilter(AudioFilterState state) {
        // The state object itself is returned, not a copy, so later changes to it reach whatever
        // now holds it.
        return state != null && state.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM ? state : null;
    }
}
