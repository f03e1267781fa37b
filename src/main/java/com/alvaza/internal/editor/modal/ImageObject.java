/*
 * Models an image clip and is the base for video clips. It keeps the source path, a trim window
 * inside the source, the playback speed, two crop rectangles and a set of on/off render options.
 * Speed, flip and layer go into the inherited per-key store. The options are bits of the inherited
 * flag word. Trim, speed, crop and timeline edits mark change bit 1, which the editor collects
 * later through Changes.take(). The copy constructor, readFromParcel and writeToParcel each handle
 * the fields added here after the base class has handled its own, and the read order must match
 * the write order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;

import java.util.Locale;

/**
 * A still-image clip, and the base of video clips: source, trim range in the source, speed and
 * the crop rectangles. Times are in ms.
 */
public class ImageObject extends Media2 {
    /**
     * Keys into the inherited per-item data store. Each one is written by a single setter below.
     */
    private static final int SPEED_TYPE = 19;
    private static final int SOURCE_BYTES = 65545;
    private static final int FLIP_TYPE = 22;
    private static final int LAYER = 23;

    /**
     * Bits 20 to 26 of the inherited flag word, each switched by one boolean setter. MGroup uses
     * bits 27 to 29, so the two classes' bits do not overlap.
     */
    private static final long FLAG_PREMULTIPLIED = 1L << 20;
    private static final long FLAG_PREPARED = 1L << 21;
    private static final long FLAG_CHANGED = 1L << 22;
    private static final long FLAG_BLEND = 1L << 23;
    private static final long FLAG_FORCE_SW_DECODER = 1L << 24;
    private static final long FLAG_PRESERVE_AUDIO = 1L << 25;
    private static final long FLAG_LOOP = 1L << 26;

    /**
     * The source is an asset ("asset://..." or "file:///android_asset/...").
     */
    protected boolean fromAsset;
    /**
     * When trimEnd is not greater than trimStart (as with the initial 0,0), the clip counts as
     * untrimmed, and getTrimEnd falls back to the full duration.
     */
    private int trimStart;
    private int trimEnd;
    private int fadeIn;
    private int fadeOut;
    /**
     * Held as private copies: setClipRects and getBaseBounds copy on the way in and out, so
     * callers never share these objects.
     */
    private Rect clipRect = new Rect();
    private Rect showRect = new Rect();

    /**
     * Used by CREATOR, which fills every field through readFromParcel right after construction.
     */
    protected ImageObject() {
        super();
    }

    /**
     * The rectangles are copied so that the two clips crop independently. Through M(M), the copy
     * also gets its own new handle and cloned byte arrays in the data store.
     */
    public ImageObject(ImageObject other) {
        super(other);
        fromAsset = other.fromAsset;
        trimStart = other.trimStart;
        trimEnd = other.trimEnd;
        fadeIn = other.fadeIn;
        fadeOut = other.fadeOut;
        clipRect = new Rect(other.clipRect);
        showRect = new Rect(other.showRect);
    }

    /**
     * The source is set first so that fromAsset and the path are fixed before sizing. The clip
     * then sits at 0..durationMs on the timeline; for example, 3000 gives the range 0..3000.
     */
    public ImageObject(String path, int durationMs, int width, int height) {
        super();
        setSource(path);
        setWidth(width);
        setHeight(height);
        setDuration(durationMs);
        setTimelineRange(0, durationMs);
    }

    public void setTrack(int track) {
        setTrackId(track);
    }

    /**
     * Moves the clip on the timeline, keeping its length.
     */
    public void setStartTime(int startMs) {
        // Length is taken from the current range and clamped at 0 if the range is inverted. For
        // example, moving 1000..4000 to 500 gives 500..3500.
        int length = getTimelineEnd() - getTimelineStart();
        setTimelineRange(startMs, startMs + Math.max(0, length));
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
        // Only an empty or inverted range is widened to start + duration. A clip that is already
        // placed keeps its range.
        if (getTimelineEnd() <= getTimelineStart()) {
            setTimelineRange(getTimelineStart(), getTimelineStart() + duration);
        }
    }

    public void setSource(String path) {
        // Asset status comes only from the path prefix. A null path gives false and is still
        // passed on to applyPath.
        fromAsset = path != null && (path.startsWith("asset://") || path.startsWith("file:///android_asset/"));
        applyPath(path);
    }

    public String getPath() {
        return getLabel();
    }

    public float getSpeed() {
        // Speed is stored as an integer in hundredths. For example, a stored 150 reads as 1.5. An
        // unset key reads 0, and any non-positive value reads as normal speed 1.
        int speed = native_getInteger(SPEED_TYPE);
        return speed <= 0 ? 1f : speed / 100f;
    }

    public boolean setSpeed(float speed) {
        // The negated comparison also rejects NaN, not just zero and negatives. A rejected speed
        // leaves the stored value and the pending changes untouched.
        if (!(speed > 0)) {
            return false;
        }
        // The cast truncates: 1.255 becomes 125, which reads back as 1.25.
        native_setData(SPEED_TYPE, (int) (speed * 100));
        changes.mark(1L);
        return true;
    }

    /**
     * @return false when the range is empty or starts before 0
     */
    public boolean setTrim(int trimIn, int trimOut) {
        // A rejected range keeps the previous trim and marks nothing.
        if (trimIn < 0 || trimOut <= trimIn) {
            return false;
        }
        trimStart = trimIn;
        trimEnd = trimOut;
        changes.mark(1L);
        return true;
    }

    public int getTrimEnd() {
        // If no valid trim is set, this returns the inherited getDuration(), so an untrimmed clip
        // ends at its full length.
        return trimEnd > trimStart ? trimEnd : getDuration();
    }

    public int getSourceStart() {
        return trimStart;
    }

    public int getSourceEnd() {
        return getTrimEnd();
    }

    /**
     * Length on the timeline: the trimmed source length divided by the speed.
     */
    protected int getDuration(boolean ignoreCurve) {
        // Timeline length is the trim window divided by the speed, truncated toward zero. For
        // example, trim 2000..8000 at speed 2 gives 3000.
        return (int) ((getTrimEnd() - trimStart) / getSpeed());
    }

    protected Rect getClipBounds() {
        return getBaseBounds();
    }

    public Rect getBaseBounds() {
        return new Rect(clipRect);
    }

    public void setClipRects(Rect clip, Rect show) {
        // Null is replaced by an empty Rect rather than stored, so this setter never leaves a null
        // for getBaseBounds or writeToParcel.
        clipRect = clip == null ? new Rect() : new Rect(clip);
        showRect = show == null ? new Rect() : new Rect(show);
        changes.mark(1L);
    }

    public ImageObject setMediaSourceBytes(byte[] data, int offset, int size) {
        // The slice from offset is copied, so later changes to the caller's array do not reach the
        // store. An out-of-range offset or size makes arraycopy throw. Returns this so calls can
        // be chained.
        byte[] copy = new byte[size];
        System.arraycopy(data, offset, copy, 0, size);
        native_setData(SOURCE_BYTES, copy);
        return this;
    }

    public void setAngle(int angle) {
        // Java's remainder keeps the sign: 450 becomes 90, but -90 stays -90.
        setOrientation(angle % 360);
    }

    public void setFlipType(int flipType) {
        native_setData(FLIP_TYPE, flipType);
    }

    public void setAnimationType(AnimationType type) {
        setAnimation(type);
    }

    public void setBlendEnabled(boolean enabled) {
        toggleFlags(FLAG_BLEND, enabled);
    }

    public void setBlendParameters(com.alvaza.models.BlendParameters parameters) {
        setBlend(parameters);
    }

    public void setPremultiplied(boolean premultiplied) {
        toggleFlags(FLAG_PREMULTIPLIED, premultiplied);
    }

    public void setPrepared(boolean prepared) {
        toggleFlags(FLAG_PREPARED, prepared);
    }

    public void setChanged(boolean changed) {
        toggleFlags(FLAG_CHANGED, changed);
        // Setting true also queues change bit 1. Setting false only clears the flag and leaves any
        // pending bits as they are.
        if (changed) {
            changes.mark(1L);
        }
    }

    public void setLayer(int layer) {
        native_setData(LAYER, layer);
    }

    public void setForceSWDecoder(boolean force) {
        toggleFlags(FLAG_FORCE_SW_DECODER, force);
    }

    public void setPreserveAudio(boolean preserve) {
        toggleFlags(FLAG_PRESERVE_AUDIO, preserve);
    }

    public void setLoop(boolean loop) {
        toggleFlags(FLAG_LOOP, loop);
    }

    /**
     * The fades are only stored here; neither the data store nor the change bits are touched.
     */
    public void setAudioFade(int inMs, int outMs) {
        fadeIn = inMs;
        fadeOut = outMs;
    }

    public void setMusicFilter(int filterOrdinal, com.alvaza.models.internal.AudioFilterState filter) {
        native_setData(24, filterOrdinal);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so this never actually throws, despite its signature.
        return copy();
    }

    @Override
    public Media2 copy() {
        return new ImageObject(this);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The order must mirror writeToParcel: base record, trim start and end, clip rectangle,
        // show rectangle, then fromAsset as an int.
        super.readFromParcel(in);
        trimStart = in.readInt();
        trimEnd = in.readInt();
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        showRect = in.readParcelable(Rect.class.getClassLoader());
        fromAsset = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(trimStart);
        dest.writeInt(trimEnd);
        dest.writeParcelable(clipRect, flags);
        dest.writeParcelable(showRect, flags);
        dest.writeInt(fromAsset ? 1 : 0);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s[%s],trim(%d,%d),timeline(%d,%d)",
                getClass().getSimpleName(), getPath(), trimStart, getTrimEnd(), getTimelineStart(), getTimelineEnd());
    }

    public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            // The new object takes a fresh handle from its constructor, so the parcelled item's
            // handle is not carried over.
            ImageObject object = new ImageObject();
            object.readFromParcel(source);
            return object;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
