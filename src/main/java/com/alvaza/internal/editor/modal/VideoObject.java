/*
 * Wraps a video clip whose settings live in a native store reached through the native_get and
 * native_set calls, which several of them pack into the upper 32 bits of a long. Setters for
 * volume, speed, blend mode, position and effect write keyed values, while boolean options are
 * flag bits added or removed. A speed curve is encoded into that store whenever the track or trim
 * changes. Clip points are kept as two parallel native arrays, flags and actions, which parceling
 * writes and reads back in the same order after the superclass state.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.speedcurve.SpeedSegment;
import com.alvaza.models.SpeedCurvePoint;

import java.util.List;
import java.util.Locale;

public class VideoObject extends ImageObject {

    private static final int SPEED_CURVE_TYPE = 65544;
    private static final byte EFFECT_TYPE = 4;

    private static final byte VOLUME_TYPE = 18;
    private static final byte SPEED_TYPE = 19;
    private static final byte BLEND_MODE = 20;

    private static final byte POSITION_X = 9;
    private static final byte POSITION_Y = 10;

    private static final byte CLIP_FLAG = 0x0;
    private static final byte CLIP_ACTION = 0x1;

    private static final long FLAG_REVERSED = 4L;
    private static final long FLAG_SUPPLY = 16L;
    private static final long FLAG_EFFECT = 32L;
    private static final long FLAG_SPEED_CURVED = 65536L;

    private static final long NOTIFY_STACK_CHANGE = 1L;
    private static final long NOTIFY_PREVIEW_ASPECTRATIO = 3L;

    private List<SpeedCurvePoint> speedCurvePoints;

    /**
     * Value returned through the out-array of the last speed-curve encode, or 0 when there is no
     * curve or after a plain speed is set.
     */
    private long speedCurveHandle;

    private VideoObject() {

    }

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {

        @Override
        public VideoObject createFromParcel(Parcel source) {
            VideoObject object = new VideoObject();
            object.readFromParcel(source);
            return object;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    /**
     * Re-encodes the curve points against the duration that ignores the curve, and stores the
     * result under the speed-curve key. Listeners are marked only when the resulting handle
     * differs from the previous one, so repeated calls with unchanged input do not trigger a
     * refresh.
     */
    private void syncSpeedCurve() {
        long old = speedCurveHandle;
        if (speedCurvePoints != null) {
            // A one-element array serves as an out-parameter that the encoder fills.
            long[] handle = new long[1];
            handle[0] = 0;
            native_setData(SPEED_CURVE_TYPE,
                    SpeedSegment.encode(speedCurvePoints, getDuration(true), handle, false));
            speedCurveHandle = handle[0];
        } else {
            speedCurveHandle = 0;
        }
        if (old != speedCurveHandle) {
            changes.mark(NOTIFY_STACK_CHANGE);
            changes.mark(NOTIFY_PREVIEW_ASPECTRATIO);
        }
    }

    /**
     * setTrack runs syncSpeedCurve here, but the curve points are still null, so the handle just
     * stays 0.
     */
    public VideoObject(int track, int startTime, int duration) {
        setTrack(track);
        setStartTime(startTime);
        setDuration(duration);
        setVolume(100);
        setBlendMode(0);
    }

    public VideoObject(String mediaPath, int track, int startTime, int duration,
            boolean isSpeedCurve) {
        this(track, startTime, duration);
        setSource(mediaPath);
        // fromAsset is set by setSource, so this check must follow it; an asset source always has
        // the curve disabled.
        if (fromAsset)
            setCurveEnabled(false);
        else
            setCurveEnabled(isSpeedCurve);
    }

    public VideoObject(VideoObject videoObject) {
        super(videoObject);
    }

    public int getFactorIndex() {
        // Bits 40 and up of the effect word hold the index written by setEffect.
        return (int) (native_getLong(EFFECT_TYPE) >> 40);
    }

    public void setVolume(int volume) {
        native_setData(VOLUME_TYPE, volume);
    }

    public void setReversed(boolean reversed) {
        if (reversed)
            addFlags(FLAG_REVERSED);
        else
            removeFlags(FLAG_REVERSED);
    }

    public boolean isCurveEnabled() {
        return hasFlags(FLAG_SPEED_CURVED);
    }

    public int getVolume() {
        return native_getInteger(VOLUME_TYPE);
    }

    @Override
    protected int getMediaType() {
        // video element type
        return 3;
    }

    public VideoObject setCurveEnabled(boolean enabled) {
        if (enabled)
            this.addFlags(FLAG_SPEED_CURVED);
        else
            removeFlags(FLAG_SPEED_CURVED);
        return this;
    }

    public final VideoObject setSourceBytes(byte[] arrData, int offset, int nSize) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public void setTrack(int track) {
        super.setTrack(track);
        syncSpeedCurve();
    }

    /**
     * Applies the reverb first, then rewrites only the upper half of the effect word, keeping the
     * current effect type. For example, index 3 with type 2 gives (3 << 8) | 2 = 770, which is
     * shifted into bits 32 and up; the low 32 bits are preserved by the mask.
     */
    public void setEffect(int effectIndex, AudioObject.ReverbSetting lut) {
        AudioObject.applyReverb(this, lut);
        // effect index and type are packed into the high 32 bits
        long mix = effectIndex << 8 | getEffectType();
        mix = mix << 32;
        // & binds tighter than |, so the old low 32 bits are ORed with the new upper half.
        native_setData(EFFECT_TYPE, native_getLong(EFFECT_TYPE) & 0xffffffffL | mix);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must read in the same order writeToParcel writes: superclass state, then a count, then
        // flag and action pairs.
        super.readFromParcel(in);
        int SUPPLY_COUNT = in.readInt();
        int index = -1;
        for (int i = 0; i < SUPPLY_COUNT; i++) {
            native_setArrayData(CLIP_FLAG, index, in.readLong());
            native_setArrayData(CLIP_ACTION, index, in.readLong());
        }
    }

    /**
     * Accepts types 0 to 4 and keeps the current factor index above bit 40; any other value leaves
     * the word untouched and returns false.
     */
    public boolean setEffectType(byte effectType) {
        if (effectType < 0 || effectType > 4) {
            return false;
        }
        long mix = effectType | getFactorIndex() << 8;
        mix = mix << 32;
        native_setData(EFFECT_TYPE, native_getLong(EFFECT_TYPE) & 0xffffffffL | mix);
        return true;
    }

    @Override
    public boolean setSpeed(float speed) {
        // Speed is stored as an integer in hundredths, so 1.5 becomes 150 and precision below 0.01
        // is dropped.
        if (!(speed >= 0.1 && speed <= 100)) {
            return false;
        }
        float old = getSpeed();
        native_setData(SPEED_TYPE, (int) (speed * 100));
        // A fixed speed replaces any curve, so both the points and the handle are cleared.
        speedCurvePoints = null;
        speedCurveHandle = 0;
        if (old != speed) {
            changes.mark(NOTIFY_STACK_CHANGE);
            changes.mark(NOTIFY_PREVIEW_ASPECTRATIO);
        }
        return true;
    }

    public int getClipPointCount() {
        return native_getArrayDataSize(CLIP_FLAG);
    }

    @Override
    public boolean setTrim(int trimIn, int trimOut) {
        try {
            return super.setTrim(trimIn, trimOut);
        } finally {
            syncSpeedCurve();
        }
    }

    /**
     * The flag entry holds a packed rectangle and the action entry becomes the point's index; both
     * arrays are read at the same position.
     */
    public ClipPoint getClipPoint(int index) {
        long flag = native_getArrayData(CLIP_FLAG, index);
        Rect bounds = unpackRect(flag);
        long action = native_getArrayData(CLIP_ACTION, index);
        return new ClipPoint(new RectF(bounds), (int) action);
    }

    public void setClipEnabled(boolean enabled) {
        if (enabled)
            addFlags(FLAG_SUPPLY);
        else
            removeFlags(FLAG_SUPPLY);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public Media2 copy() {
        return new VideoObject(this);
    }

    /**
     * Each coordinate is accepted only in 0 to 65534 and written to the upper 32 bits of its word;
     * an out-of-range value leaves that word as it was, yet listeners are marked regardless.
     */
    public VideoObject setPosition(int width, int height) {
        if (width >= 0 && width < 65535) {
            long mix = (long) width;
            mix = mix << 32;
            native_setData(POSITION_X, native_getLong(POSITION_X) & 0xffffffffL | mix);
        }

        if (height >= 0 && height < 65535) {
            long mix = (long) height;
            mix = mix << 32;
            native_setData(POSITION_Y, 0xffffffffL & native_getLong(POSITION_Y) | mix);
        }
        changes.mark(NOTIFY_STACK_CHANGE);
        return this;
    }

    public void setEffectIndex(int effectIndex) {
        setEffect(effectIndex, (AudioObject.ReverbSetting) null);
    }

    /**
     * Bits 32 to 39 of the effect word.
     */
    public byte getEffectType() {
        return (byte) (0xFF & (native_getLong(EFFECT_TYPE) >> 32));
    }

    public void setEffectEnabled(boolean enabled) {
        if (enabled)
            addFlags(FLAG_EFFECT);
        else
            removeFlags(FLAG_EFFECT);
    }

    /**
     * Only modes 0, 1 and 2 are accepted; the mode occupies the upper half of the word.
     */
    public boolean setBlendMode(int blendMode) {
        if (blendMode < 0 || blendMode > 2)
            return false;
        native_setData(BLEND_MODE, native_getLong(BLEND_MODE) & 0xffffffffL | ((long) blendMode << 32));
        return true;
    }

    @Override
    protected Rect getClipBounds() {
        Rect rect = getBaseBounds();
        if (rect.isEmpty() && getClipPointCount() > 0) {
            ClipPoint point = getClipPoint(0);
            point.bounds.round(rect);
        }
        return rect;
    }

    @Override
    protected int getDuration(boolean ignoreCurve) {
        if (!ignoreCurve && speedCurvePoints != null && speedCurvePoints.size() > 0)
            return (int) speedCurveHandle;
        return super.getDuration(ignoreCurve);
    }

    @Override
    public ImageObject setMediaSourceBytes(byte[] arrData, int offset, int nSize) {
        return setSourceBytes(arrData, offset, nSize);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)",
                super.toString(), getSpeed(), getVolume());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int count = getClipPointCount();
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            dest.writeLong(native_getArrayData(CLIP_FLAG, i));
            dest.writeLong(native_getArrayData(CLIP_ACTION, i));
        }
    }

    /**
     * Value pair returned by getClipPoint: a float rectangle and the integer taken from the action
     * array.
     */
    public static class ClipPoint implements Parcelable {

        public final RectF bounds;

        public final int index;

        public ClipPoint(RectF bounds, int index) {
            this.bounds = bounds;
            this.index = index;
        }

        /**
         * Reads fields in the order writeToParcel below writes them.
         */
        protected ClipPoint(Parcel in) {
            bounds = in.readParcelable(Rect.class.getClassLoader());
            index = in.readInt();
        }

        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {

            @Override
            public ClipPoint createFromParcel(Parcel in) {
                return new ClipPoint(in);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(bounds, flags);
            dest.writeInt(index);
        }
    }
}
