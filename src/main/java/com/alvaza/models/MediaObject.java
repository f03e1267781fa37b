/*
 * Describes one clip and the settings the editor applies to it. The path constructor checks that
 * the file exists and probes it through EnhanceVideoEditor.getMediaInfo: a positive duration, in
 * milliseconds, makes it a video, anything else an image with a default length. The trim range in
 * the source, the speed and the timeline range combine in getDuration and getLineDuration. State
 * travels through a Parcel: writeToParcel and the Parcel constructor must list the same fields in
 * the same order, and clone reuses that path before copying by hand the fields the parcel leaves
 * out. InternalObj and the bound ImageObject tie these settings to what the editor built.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.utils.aefragment.MediaRefresher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One image or video clip: its source (probed at construction), the trim range in the source
 * and the range on the timeline (seconds), speed, crop, rotation, flip, filters, animations
 * and sound settings.
 */
public class MediaObject implements Parcelable {

    /**
     * getBlendSrcFactor picks SRC_ALPHA for media with alpha below 1, ONE otherwise.
     */
    public enum BlendFactorType {
        BLEND_GL_ONE, BLEND_GL_SRC_ALPHA
    }

    /**
     * What the editor builds for this media: its group, its rectangle in the frame and its
     * effects on the timeline.
     */
    public class InternalObj {
        /**
         * InternalObj is a non-static inner class, so getBounds, getEffects and isSingleSource
         * read the enclosing MediaObject's fields directly.
         */
        private MGroup group;
        private Rect rect = new Rect();
        private List<AnimationEffects> animationEffects;
        /**
         * These shadow the outer timeline fields; here they hold where the built media sits, set
         * only by setTimelineSeconds.
         */
        private float timelineFrom;
        private float timelineTo;

        public MGroup getGroup() {
            return group;
        }

        public void setGroup(MGroup group) {
            this.group = group;
        }

        public Rect getRect() {
            return rect;
        }

        public void setRect(Rect rect) {
            // Null becomes an empty Rect, so getRect never returns null; a copy is kept, not the
            // caller's object.
            this.rect = rect == null ? new Rect() : new Rect(rect);
        }

        /**
         * Whether the media shows in a part of the frame (it has a show rectangle).
         */
        public boolean getBounds() {
            // A show rectangle of zero area, e.g. (0.2,0.2,0.2,0.8), counts as none.
            return showRectF != null && !showRectF.isEmpty();
        }

        public List<AnimationEffects> getAnimationEffects() {
            return animationEffects;
        }

        public void setAnimationEffects(List<AnimationEffects> effects) {
            animationEffects = effects;
        }

        /**
         * The user's effects on this media, as timeline items.
         */
        public List<EffectItem> getEffects() {
            List<EffectItem> items = new ArrayList<>();
            if (effectInfos != null) {
                for (EffectInfo info : effectInfos) {
                    // New items are built on each call, so changes to the returned list don't
                    // reach effectInfos.
                    items.add(new EffectItem(info));
                }
            }
            return items;
        }

        /**
         * Whether the media plays its file unchanged: a whole video at normal speed with its
         * sound, no crop, turn, flip, filter, effect or animation.
         */
        public boolean isSingleSource() {
            // Whole means untrimmed (end not after start) or trimmed from 0 to at least the source
            // length: 0..12 on a 10 s source counts, 0.5..10 does not.
            boolean whole = !(trimEnd > trimStart) || (trimStart == 0 && trimEnd >= intrinsicDuration);
            // A single filter with id 0 counts as no filter.
            boolean unfiltered = filterList.isEmpty() || (filterList.size() == 1 && filterList.get(0).getId() == 0);
            // Every condition must hold, and an image never qualifies.
            return mediaType == MediaType.MEDIA_VIDEO_TYPE && whole && speed == 1f && !audioMute
                    && (clipRect == null || clipRect.isEmpty()) && showAngle == 0 && angle == 0
                    && flipType == FlipType.FLIP_TYPE_NONE && unfiltered && effectInfos.isEmpty()
                    && animGroupList.isEmpty();
        }

        /**
         * Where the built media sits on the whole video's timeline, seconds.
         */
        public void setTimelineSeconds(float from, float to) {
            timelineFrom = from;
            timelineTo = to;
        }
    }

    /** A photo's length until it is given one (s), within the duration panel's 0.1 to 8 s. */
    private static final float IMAGE_DURATION = 3f;

    private String mediaPath;
    private MediaType mediaType;
    private int width;
    private int height;
    /**
     * Source length in seconds: the probed video length, or IMAGE_DURATION for an image.
     */
    private float intrinsicDuration;
    private boolean hasAudio;
    /**
     * Trim bounds in the source, in seconds; an end not after the start means untrimmed, which
     * getTrimEnd and getDuration both rely on.
     */
    private float trimStart;
    private float trimEnd;
    /**
     * Place on the whole timeline; an end not after the start means unset, and getLineDuration
     * then falls back to the played length.
     */
    private float timelineFrom;
    private float timelineTo;
    private float speed = 1f;
    private int angle;
    /**
     * checkIsLandRotate reads showAngle only; isSingleSource needs both angles to be 0.
     */
    private int showAngle;
    private RectF showRectF;
    /**
     * clipRect and clipRectF are set together by both setters; getWidth and getHeight report the
     * crop once it has area.
     */
    private Rect clipRect;
    private RectF clipRectF;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private AspectRatioFitMode fitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private float alpha = 1f;
    private List<VisualFilterConfig> filterList = new ArrayList<>();
    private List<EffectInfo> effectInfos = new ArrayList<>();
    private boolean blendEnabled;
    private BlendParameters blendParameters;
    private List<AnimationGroup> animGroupList = new ArrayList<>();
    private boolean clearImageDefaultAnimation;
    private boolean audioMute;
    /**
     * Starts at 100; setMixFactor also sets independentMixFactor, and nothing here clears that
     * flag again.
     */
    private int mixFactor = 100;
    private boolean independentMixFactor;
    private float audioFadeIn;
    private float audioFadeOut;
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float pitch;
    private boolean forceSWDecoder;
    private Object tag;
    /**
     * Not written to the parcel, so a clone or a restored object starts with a fresh InternalObj
     * and no bound image.
     */
    private transient InternalObj internalObj = new InternalObj();
    private transient ImageObject boundImage;
    private transient float boundAspectRatio;

    /**
     * @throws InvalidArgumentException when path is empty or no such file exists
     */
    public MediaObject(String path) throws InvalidArgumentException {
        // Only an empty path or a missing file is refused; anything that exists goes on to be
        // probed.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new InvalidArgumentException("Media path is invalid: " + path);
        }
        mediaPath = path;
        VideoConfiguration info = new VideoConfiguration();
        EnhanceVideoEditor.getMediaInfo(path, info, null);
        width = info.getWidth();
        height = info.getHeight();
        hasAudio = info.hasAudio();
        // The probe reports milliseconds: 12500 makes a 12.5 s video, while zero or less makes an
        // image with IMAGE_DURATION.
        if (info.getDuration() > 0) {
            mediaType = MediaType.MEDIA_VIDEO_TYPE;
            intrinsicDuration = info.getDuration() / 1000f;
        } else {
            mediaType = MediaType.MEDIA_IMAGE_TYPE;
            intrinsicDuration = IMAGE_DURATION;
        }
    }

    /**
     * A video source with no file (the live camera).
     */
    protected MediaObject() {
        // Nothing is probed: size, duration and audio stay at zero or false, so getDuration
        // returns 0 until setIntrinsicDuration or a trim range gives it a length.
        mediaPath = "";
        mediaType = MediaType.MEDIA_VIDEO_TYPE;
    }

    public MediaObject(Context context, String path) throws InvalidArgumentException {
        this(path);
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order; a new parcelled field has to
     * be added to both at the same place. Fields left out keep their declared defaults.
     */
    protected MediaObject(Parcel in) {
        mediaPath = in.readString();
        // Enums travel as ordinals, so reordering MediaType or FlipType changes what stored
        // parcels decode to.
        mediaType = MediaType.values()[in.readInt()];
        width = in.readInt();
        height = in.readInt();
        intrinsicDuration = in.readFloat();
        hasAudio = in.readInt() != 0;
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        speed = in.readFloat();
        angle = in.readInt();
        showAngle = in.readInt();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        flipType = FlipType.values()[in.readInt()];
        alpha = in.readFloat();
        audioMute = in.readInt() != 0;
        mixFactor = in.readInt();
        musicFilterType = MusicFilterType.valueOf(in.readInt());
        pitch = in.readFloat();
        forceSWDecoder = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(intrinsicDuration);
        dest.writeInt(hasAudio ? 1 : 0);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
        dest.writeFloat(speed);
        dest.writeInt(angle);
        dest.writeInt(showAngle);
        dest.writeParcelable(showRectF, flags);
        dest.writeParcelable(clipRect, flags);
        dest.writeParcelable(clipRectF, flags);
        dest.writeInt(flipType.ordinal());
        dest.writeFloat(alpha);
        dest.writeInt(audioMute ? 1 : 0);
        dest.writeInt(mixFactor);
        dest.writeInt(musicFilterType.ordinal());
        dest.writeFloat(pitch);
        dest.writeInt(forceSWDecoder ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    /**
     * A copy with its own lists and rectangles; the engine binding is not copied.
     */
    @Override
    public MediaObject clone() {
        // Round-trips through a Parcel to copy the parcelled fields, then copies the rest by hand.
        // The lists are new ArrayLists whose elements are shared, and blendParameters and tag are
        // shared too. The finally block recycles the parcel even when reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the start, or the constructor would read from the end of the written
            // data.
            parcel.setDataPosition(0);
            MediaObject copy = new MediaObject(parcel);
            copy.fitMode = fitMode;
            copy.filterList = new ArrayList<>(filterList);
            copy.effectInfos = new ArrayList<>(effectInfos);
            copy.blendEnabled = blendEnabled;
            copy.blendParameters = blendParameters;
            copy.animGroupList = new ArrayList<>(animGroupList);
            copy.clearImageDefaultAnimation = clearImageDefaultAnimation;
            copy.independentMixFactor = independentMixFactor;
            copy.audioFadeIn = audioFadeIn;
            copy.audioFadeOut = audioFadeOut;
            copy.tag = tag;
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Width of the crop when one is set, else of the source.
     */
    public int getWidth() {
        // With a crop of (100,0,740,480) on a 1920-wide source this gives 640; an empty crop falls
        // back to the source width.
        return clipRect != null && !clipRect.isEmpty() ? clipRect.width() : width;
    }

    public int getHeight() {
        return clipRect != null && !clipRect.isEmpty() ? clipRect.height() : height;
    }

    /**
     * Source size, ignoring any crop.
     */
    public int getWidthInternal() {
        return width;
    }

    public int getHeightInternal() {
        return height;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    /**
     * An image whose file is an animated GIF.
     */
    public boolean isMotionImage() {
        // Decided by the extension alone, ignoring case; the file is not opened.
        return mediaType == MediaType.MEDIA_IMAGE_TYPE && mediaPath.toLowerCase().endsWith(".gif");
    }

    /**
     * Whether the shown angle turns the picture a quarter (width and height swap).
     */
    public boolean checkIsLandRotate() {
        // 90, 270 and -90 give true; 0 and 180 give false.
        return (showAngle % 180) != 0;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public void setIntrinsicDuration(float duration) {
        intrinsicDuration = duration;
    }

    /**
     * Length played: the trimmed range (or the whole source) divided by the speed, seconds.
     */
    public float getDuration() {
        // Trim 2..8 at speed 2 gives 3 s; an untrimmed 3 s image at speed 0.5 gives 6 s.
        float length = trimEnd > trimStart ? trimEnd - trimStart : intrinsicDuration;
        return length / speed;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /** The end of the part played in the source, seconds: the source's end when untrimmed. */
    public float getTrimEnd() {
        return trimEnd > trimStart ? trimEnd : intrinsicDuration;
    }

    /**
     * Sets the trim range in the source. The start is clamped at 0 and, for a video, the end at
     * the source's length.
     */
    public void setTimeRange(float start, float end) {
        start = Math.max(0, start);
        // An image has no length to clamp to, so its end may pass IMAGE_DURATION; for a video,
        // 4..20 on a 12 s source becomes 4..12.
        if (mediaType == MediaType.MEDIA_VIDEO_TYPE && intrinsicDuration > 0) {
            end = Math.min(end, intrinsicDuration);
        }
        trimStart = start;
        // An end before the start gives an empty range, which the getters then treat as untrimmed.
        trimEnd = Math.max(start, end);
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineRange(float from, float to) {
        // Clamped in order: (-2, 5) gives 0..5, and (6, 4) gives 6..6, which reads as unset.
        timelineFrom = Math.max(0, from);
        timelineTo = Math.max(timelineFrom, to);
    }

    /**
     * Length on the timeline: the timeline range when set, else the played length.
     */
    public float getLineDuration() {
        // A set timeline range wins over speed and trim: 5..9 gives 4 s at any speed.
        return timelineTo > timelineFrom ? timelineTo - timelineFrom : getDuration();
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Speeds outside 0.1..100 (and NaN) are ignored.
     */
    public void setSpeed(float speed) {
        // A NaN fails both comparisons and is ignored as well; keeping speed in range also keeps
        // getDuration's divisor away from zero.
        if (speed >= 0.1f && speed <= 100f) {
            this.speed = speed;
        }
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * The rotation stored in the source file; sources here carry none.
     */
    public int getAngleInternal() {
        return 0;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = showAngle;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rect) {
        showRectF = rect == null ? null : new RectF(rect);
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rect rect) {
        // Both forms are stored as copies.
        clipRect = rect == null ? null : new Rect(rect);
        clipRectF = rect == null ? null : new RectF(rect);
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public void setClipRectF(RectF rect) {
        clipRectF = rect == null ? null : new RectF(rect);
        // The float crop is rounded to whole pixels for clipRect, so (10.4, 0, 99.6, 50) becomes
        // (10, 0, 100, 50), while clipRectF keeps the exact values.
        clipRect = rect == null ? null : new Rect(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
    }

    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        // Stored as given, null included; clone copies it by hand because the parcel leaves it
        // out.
        fitMode = mode;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped to 0..1; getBlendSrcFactor reads the result.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    public void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        if (filters == null) {
            throw new InvalidArgumentException("filters is null");
        }
        // The list is copied, so later changes to the caller's list don't reach this media;
        // refresh then hands it to any bound image.
        filterList = new ArrayList<>(filters);
        refresh();
    }

    public void changeFilter(int id, float strength) throws InvalidArgumentException {
        // Replaces every filter with this single one at the given strength.
        VisualFilterConfig config = new VisualFilterConfig(id);
        config.setDefaultValue(strength);
        List<VisualFilterConfig> list = new ArrayList<>();
        list.add(config);
        changeFilterList(list);
    }

    public List<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public void setEffectInfos(List<EffectInfo> infos) throws InvalidArgumentException {
        // Null clears the effects, so effectInfos is never null.
        effectInfos = infos == null ? new ArrayList<EffectInfo>() : new ArrayList<>(infos);
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean enabled) {
        blendEnabled = enabled;
    }

    public BlendParameters getBlendParameters() {
        return blendParameters;
    }

    public BlendFactorType getBlendSrcFactor() {
        return alpha < 1f ? BlendFactorType.BLEND_GL_SRC_ALPHA : BlendFactorType.BLEND_GL_ONE;
    }

    public List<AnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    /**
     * Replaces the animations by one group of these key frames.
     */
    public void setAnimationList_2(List<AnimationObject> list) {
        // A new list each time; null or empty clears all animations. A single key frame still
        // makes a group, which isValid then rejects in the checks below.
        animGroupList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            animGroupList.add(new AnimationGroup(list));
        }
    }

    /**
     * Key frames placed by rectangle (rather than by corner points).
     */
    public boolean hasSimpleAnimation() {
        for (AnimationGroup group : animGroupList) {
            // Only the first key frame of a valid group decides whether the group counts as placed
            // by rectangle.
            if (group.isValid() && group.getAnimationObjectList().get(0).isShowByRectF()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Key frames placed by corner points.
     */
    public boolean hasScreenAnimation() {
        for (AnimationGroup group : animGroupList) {
            if (group.isValid() && !group.getAnimationObjectList().get(0).isShowByRectF()) {
                return true;
            }
        }
        return false;
    }

    public void setClearImageDefaultAnimation(boolean clear) {
        clearImageDefaultAnimation = clear;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int factor) {
        mixFactor = factor;
        independentMixFactor = true;
    }

    public boolean isIndependentMixFactor() {
        return independentMixFactor;
    }

    public float getAudioFadeIn() {
        return audioFadeIn;
    }

    public float getAudioFadeOut() {
        return audioFadeOut;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public void setMusicFilterType(MusicFilterType type) {
        // Also resets the pitch to 0.
        setMusicFilterType(type, 0f);
    }

    public void setMusicFilterType(MusicFilterType type, float pitch) {
        // Null falls back to MUSIC_FILTER_NORMAL.
        musicFilterType = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public void setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
    }

    /**
     * Hands the current settings on to the image the editor built for this media.
     */
    public void refresh() {
        // Does nothing when no image is bound.
        if (boundImage != null) {
            MediaRefresher.refresh(this, boundImage, null);
        }
    }

    public InternalObj getInternalObj() {
        return internalObj;
    }

    public void bindImageObjectInternal(ImageObject image, float aspectRatio) {
        // Once an image is bound, refresh and changeFilterList reach it;
        // cleanBindedImageObjectInternal drops the image but leaves the aspect ratio stored.
        boundImage = image;
        boundAspectRatio = aspectRatio;
    }

    public void cleanBindedImageObjectInternal() {
        boundImage = null;
    }

    @Override
    public String toString() {
        // Prints the raw trim fields, so untrimmed media shows its stored end rather than the
        // source length.
        return "MediaObject{" + mediaPath + ", trim " + trimStart + "-" + trimEnd + ", timeline "
                + timelineFrom + "-" + timelineTo + ", speed " + speed + "}";
    }
}
