/*
 * Pushes a visual media item's settings into numbered native data slots, flags and byte records:
 * transform, animation, blend, source ranges, rectangles and effect parameter chains. Effect
 * changes go from setEffect or setParams through applyParams, which rebuilds or extends the byte
 * record in slot 65537 with writeParams and EffectParams.write. The history list records each
 * written record's mode, and updateModeData copies the first of them into the low word of slot 4.
 * Mode, sharpness and pivot are kept on the Java side so refresh can resend the transform whenever
 * the animation or output rectangles change. A missing source file is swapped for a placeholder in
 * applyPath, after which sourceMissing blocks rotation changes and empties rectangles.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.CurveBuffer;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.BlendParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该类为视觉处理类
 */
public abstract class VisualM extends M implements Clippable, Transformable {

    /**
     * Owning group; setGroup mirrors its native handle into array 2 at index 0, and release
     * removes this item from it.
     */
    private MGroup group;
    private int mode;
    private int sharpness;
    /**
     * Transform center exactly as given, before any animation adjustment; refresh resends from
     * this value, so the adjustment is recomputed from scratch each time instead of piling up.
     */
    private PointF pivot;
    /**
     * Compared by reference in setBlend, so passing the same object again sends nothing even if
     * its contents changed.
     */
    private BlendParameters blend;
    /**
     * When true, a reset with a mode of 512 or more first writes a separate mode-0 record holding
     * only the adjustment keys (see writeParams).
     */
    private boolean autoSplit = true;
    /**
     * Set by applyPath when the placeholder replaces the path; afterwards setRotation is ignored,
     * setRect writes empty rectangles and setOutputRect(Rect, Rect) may be skipped.
     */
    protected boolean sourceMissing;
    /**
     * Custom animation set through setAnimation; when present, setTransform lets it move a copy of
     * the pivot against the display and content rectangles before sending.
     */
    private Animation interpolator;
    /**
     * Starts at 1 and is written to long slot 1 by setRotation; getDisAspectRatio only uses the
     * display rectangle when this is 0.
     */
    private int rotation = 1;


    /**
     * 原始分辨率旋转角度
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Modes of the effect records in slot 65537, in write order, except that setParams with show
     * inserts the returned mode at the front; updateModeData sends element 0 to slot 4.
     */
    private List<Integer> history = new ArrayList<Integer>();

    public enum Interpolator2 {
        LINER, ACCELERATE_DECELERATE, ACCELERATE, DECELERATE, CYCLE;

        /**
         * Out-of-range ordinals fall back instead of throwing, e.g. 7 or -1 gives LINER.
         */
        public static Interpolator2 valueOf(int ordinal) {
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }
            return LINER;
        }
    }

    public enum AnimationType {
        STATIC, MOVE, ZOOM_IN, ZOOM_OUT, FADE_IN, FADE_OUT, EXPAND, SCROLL, SHAKE, STRETCH, CUSTOM;

        /**
         * Out-of-range ordinals fall back to STATIC; getAnimationType feeds it the low 16 bits of
         * slot 13, so an unknown stored type reads as STATIC.
         */
        public static AnimationType valueOf(int ordinal) {
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }
            return STATIC;
        }
    }

    public VisualM() {
        super();
        // The group handle and rotation slot are written first; interpolator is still null here,
        // so the centered transform is sent unadjusted.
        setGroup(null);
        applyPath(null);
        setFlagBit(true, false);
        setRotation(getRotation());
        setTransform(0, 0, new PointF(0.5F, 0.5F), false);
        setEnabled(false);
        putLong(2, 0L);
        putLong(3, 0L);
        putLong(4, 0L);
        putLong(5, 0L);
        // Flag 256 must be set before setFloatParam, which only writes while that flag is present;
        // otherwise the 0.45 default would be dropped.
        setBit256(true);
        setFloatParam(65547, 0.45F);
    }

    public VisualM(M other) {
        super(other);
        // Only the rotation is copied here; the other Java-side fields keep their initial values.
        if (other instanceof VisualM) {
            setRotation(((VisualM) other).getRotation());
        }
    }

    /**
     * Copies center into pivot, so later changes to the caller's PointF do not alter stored state;
     * a null center becomes (0.5, 0.5). The record sent to slot 65541 is style, sharp, x, y in
     * that order.
     */
    private void setTransform(int style, int sharp, PointF center, boolean send) {
        if (center == null) {
            pivot = new PointF(0.5F, 0.5F);
        } else {
            pivot = new PointF(center.x, center.y);
        }
        PointF newCenter = pivot;
        // The adjusted center goes into a copy, leaving pivot unchanged for the next refresh.
        if (interpolator != null) {
            newCenter = new PointF(pivot.x, pivot.y);
            interpolator.adjustCenter(newCenter, getDisplayRect(), getContentRect());
        }
        mode = style;
        sharpness = sharp;
        final CurveBuffer buffer = CurveBuffer.obtain();
        buffer.writeInt(style);
        buffer.writeInt(sharp);
        buffer.writeFloat(newCenter.x);
        buffer.writeFloat(newCenter.y);
        native_setData(65541, buffer.toByteArray());
        buffer.recycle();
        // Only public callers pass send=true; refresh passes false and relies on its caller to
        // mark changes.
        if (send) {
            changes.mark(1L);
        }
    }


    /***
     * Set animation for this media@n
     *
     * @param animation type
     * @param interp    animation interpolator, if set null to default
     * @param movie     customized movie
     */
    private void setAnimation(AnimationType animation, Interpolator2 interp, Animation movie) {
        // With no explicit interpolator the custom movie's own is used; with neither, LINER is
        // packed.
        if (interp == null && movie != null) {
            interp = movie.getInterpolator();
        }
        long value = animation.ordinal();
        long interpValue = (interp == null ? Interpolator2.LINER : interp).ordinal();
        // Interpolator ordinal in the high 32 bits, animation ordinal in the low ones: ZOOM_IN (2)
        // with DECELERATE (3) gives 0x300000002.
        native_setData(13, (interpValue << 32) | value);
        if (movie != null) {
            native_setData(65539, movie.getNativeData());
        }
        // Assigned even when movie is null, dropping any earlier custom animation; it must precede
        // refresh so the resent center uses the new one.
        interpolator = movie;
        changes.mark(1L);
        refresh();
    }

    private void refresh() {
        setTransform(mode, sharpness, pivot, false);
    }

    /**
     * With clear set, slot 65537 is emptied and the buffer starts empty; otherwise the existing
     * record bytes are copied in first and the new record is appended after them. Returns
     * writeParams' result.
     */
    private int applyParams(int style, EffectParams effect, boolean clear) {
        CurveBuffer buffer = CurveBuffer.obtain();
        byte[] datas;
        try {
            if (clear) {
                native_setData(65537, null);
            } else if ((datas = native_getByteArray(65537)) != null && datas.length > 0) {
                buffer.write(datas, 0, datas.length);
            }
            return writeParams(style, effect, buffer, clear, false);
        } finally {
            native_setData(65537, buffer.toByteArray());
            buffer.recycle();
        }
    }

    private VisualM setFlagBit(boolean flag, boolean touch) {
        if (isFlag() != flag) {
            if (flag) {
                addFlags(64L);
            } else {
                removeFlags(64L);
            }
        }
        return this;
    }

    /**
     * 视图区域/视觉部分
     */
    public Rect getDisplayRect() {
        // Decodes native long slot 14 with getFrameRect; setTransform passes this rectangle to the
        // animation's center adjustment.
        return getFrameRect(native_getLong(14));
    }

    /**
     * internal use;
     */
    public VisualM setHidden(boolean hidden) {
        if (hidden) {
            addFlags(16384L);
        } else {
            removeFlags(16384L);
        }
        return this;
    }

    public void setFlagPair(int mirror, int inverse) {
        setWidth(mirror);
        setHeight(inverse);
    }

    public MGroup getGroup() {
        return group;
    }

    public boolean isEnabled() {
        return hasFlags(1L);
    }

    public void setMirror(boolean enabled) {
        setBit512(enabled, false);
    }

    /**
     * the video width before rotating
     */
    public int getBaseWidth() {
        return super.getWidth();
    }

    public VisualM setFlag(boolean immediate) {
        return setFlagBit(immediate, true);
    }

    /**
     * Writes one effect record (mode int unless skipped, then the parameters) and may recurse for
     * a split or sharpen record. Example with autoSplit on: offset 600, params {brightness,
     * default}, forceReset → a mode-0 record without its mode int holding only brightness, then
     * int 600 and a record holding only default; history becomes [600] and 0 is returned.
     */
    protected int writeParams(int offset, EffectParams params, CurveBuffer buffer, boolean forceReset, boolean fake) {
        int result = offset;
        // on reset the first mode is not written to the buffer, it is kept in the low word of data 4
        boolean writeOffset = true;
        // A reset starts a new chain, so the previously recorded modes are discarded.
        if (forceReset) {
            history.clear();
            //start with 512, then need reset other params.
            if (autoSplit && offset >= 512) {
                // The copy keeps only the adjustment keys and clears mode and strings, so the
                // caller's params are not modified by the split.
                EffectParams copy = params != null ? params.copy() : null;
                if (copy != null) {
                    copy.retainAdjustments();
                }
                // Called with offset 0 and forceReset, so it takes the branch below that skips the
                // mode int and leaves history empty.
                writeParams(0, copy, buffer, true, false);
                result = 0;
            } else {
                writeOffset = false;
            }
        }

        if (writeOffset) {
            if (offset < 0) {
                offset = 0;
            }
            buffer.writeInt(offset);
            history.add(offset);
        }
        if (params == null) {
            params = new EffectParams();
        }
        // Exactly 512 keeps its adjustment keys; only values above it lose them.
        if (offset > 512) {
            params.removeAdjustments();
        }
        params.write(buffer);
        // getFloat returns negative infinity for a missing or non-float sharpen, so no extra
        // record is written then; fake stops the 65555 record from spawning another one.
        if (offset < 512 && !fake && params.getFloat("sharpen") > 0) {
            writeParams(65555, new EffectParams(params.getFloat("sharpen")), buffer, false, true);
        }
        return result;
    }

    public VisualM setParams(int style, EffectParams params) {
        return setParams(style, params, false);
    }

    public VisualM setParams(int style, EffectParams params, boolean show) {
        // While enabled (flag 1) every style is replaced by 0. With show set the chain is reset
        // and the returned mode is put at the front of history, e.g. 600 with autoSplit gives 0
        // and history [0, 600].
        int mode = applyParams(isEnabled() ? 0 : style, params, show);
        if (show) {
            history.add(0, mode);
        }
        return this;
    }

    /**
     * 软链
     */

    protected VisualM setGroup(MGroup group) {
        this.group = group;
        // A null group is sent as handle 0.
        native_setArrayData(2, 0, group == null ? 0L : group.m_lNativeHandle);
        return this;
    }

    public VisualM setBlend(BlendParameters blend) {
        if (blend != this.blend) {
            this.blend = blend;
            if (blend == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, blend.marshall());
            }
            changes.mark(1L);
        }
        return this;
    }

    public void setParam(int type, int extra, int value) {
        super.setParam(type, extra, value, true);
    }

    public void setTransform(int style, int sharp, PointF center) {
        setTransform(style, sharp, center, true);
    }

    @Override
    public void prepare(int paramType, int extra, EnhanceVideoEditor owner) {
        // The arguments are not used; the mode data is completed first, then the transform is
        // resent with the current rectangles and animation.
        updateModeData();
        refresh();
    }

    public void setTransform(int style, PointF center) {
        setTransform(style, style, center);
    }

    /**
     * @param style 样式
     * @param data  参数数据
     */
    protected void setBytes(int style, byte[] data) {
        // The style goes to slot 0 as four little-endian bytes, e.g. 3 becomes {3, 0, 0, 0}; slot
        // 1 is written only for non-empty data, so an earlier value stays there otherwise.
        addFlags(2048L);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        ((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).rewind();
        buffer.putInt(style);
        native_setData(0, buffer.array());
        if (data != null && data.length > 0) {
            native_setData(1, data);
        }
    }

    @Override
    public void setOutputRect(Rect focus, Rect content) {
        // With a placeholder source and no support for applyOutputRectangle, the call returns
        // without changing anything.
        if (sourceMissing && !EditorUtils.isSupported("applyOutputRectangle")) {
            return;
        }
        super.setOutputRect(focus, content);
        changes.mark(1L);
        // The transform is resent so the animation's center adjustment sees the new rectangles;
        // the RectF overload below does not resend it.
        refresh();
    }

    @Override
    public void setOutputRect(RectF focus, RectF content) {
        super.setOutputRect(focus, content);
        changes.mark(1L);
    }

    @Override
    protected void readFromParcel(Parcel dest) {
        super.readFromParcel(dest);
        // Reads rotation then pivot, the same order writeToParcel writes them after the superclass
        // fields.
        setRotation(dest.readInt());
        pivot = (PointF) dest.readValue(PointF.class.getClassLoader());
    }

    void setMaskTexture(TextureItem texture) {
        native_setData(11, texture.getHandle());
    }

    /**
     * Set animation for this media.@n
     * You can use{@link #setRect(RectF)} if custom animation does not preferment you.
     *
     * @param flags the animation object
     */
    public void setAnimation(AnimationType flags) {
        setAnimation(flags, Interpolator2.LINER);
    }

    /**
     * Set animation for this media.@n
     * You can use {@link #setRect(RectF)} if custom animation does not preferment you.
     *
     * @param flags the animation object
     * @param interp animation interpolator
     */
    public void setAnimation(AnimationType flags, Interpolator2 interp) {
        setAnimation(flags, interp, null);
    }

    /**
     * Set animation for this media.@n
     * You can use {@link #setRect(RectF)} if custom animation does not preferment you.
     *
     * @param flags flags
     * @param movie customized movie
     */
    public void setAnimation(AnimationType flags, Animation movie) {
        setAnimation(flags, null, movie);
    }

    public void setSource(MediaRef source) {
        // Only this overload clears arrays 5 and 6 first; the three-argument one appends to
        // whatever is already there.
        clearAnimationData();
        setSource(source, -1, 0);
    }

    public void setSource(MediaRef source, int flag, int fadeDuration) {
        long handle = 0;
        if (source != null) {
            // Each call appends four entries to array 5: id, start, end and handle, or three zeros
            // and handle 0 when source is null.
            native_setArrayData(5, -1, source.getId());
            native_setArrayData(5, -1, source.getStart());
            native_setArrayData(5, -1, source.getEnd());
            handle = source.getHandle();
        } else {
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
        }
        native_setArrayData(5, -1, handle);
        // A negative flag leaves array 6 untouched; otherwise fade duration goes in the high 32
        // bits and flag in the low, e.g. flag 1 with 500 gives 0x1F400000001.
        if (flag >= 0) {
            long value = (((long) fadeDuration << 32) | (long) flag);
            native_setArrayData(6, -1, value);
        }
        changes.mark(1L);
    }

    @Override
    protected void applyPath(String path) {
        // The placeholder is used only when the path is non-null, does not start with "main" in
        // any case, does not exist, and the placeholder file itself exists; otherwise the path
        // goes to the superclass unchanged.
        if (path != null && !path.toLowerCase().startsWith("main") && !EnhanceVideoEditor.fileExists(path) && EnhanceVideoEditor.fileExists(EnhanceVideoEditor.getPlaceholderPath())) {
            VideoConfiguration config = new VideoConfiguration();
            EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getPlaceholderPath(), config, null);
            setWidth(config.getWidth());
            setHeight(config.getHeight());
            // setRotation runs before sourceMissing is set, because afterwards it ignores every
            // call.
            if (getMediaType() != 5) {
                setRotation(1);
            }
            LogUtil.w("AlvaZa(MediaObject)", "Media path " + path + " not exists.");
            // Clears slots 16 and 17 through setRect(Rect, Rect) before the missing flag is
            // raised.
            setRectOnly(null);
            sourceMissing = true;
            path = EnhanceVideoEditor.getPlaceholderPath();
        }
        super.applyPath(path);
    }


    public void setSourceInfo(String path, int degrees, int mirror, Rect focus) {
        putString(1, 0L, path);
        // Packs the source info: bits 8-23 hold degrees, bit 32 is always set and the low byte
        // holds mirror; degrees 90 with mirror 1 gives 0x100005A01, degrees 270 gives 0x100010E01.
        putLong(2, ((long) (degrees << 8) & 0xFFFF00) | (0x100000000L | (long) mirror & 0xFF));
        putLong(3, packRect(focus));
    }

    public void setBit512(boolean mirror, boolean immediate) {
        if (mirror) {
            addFlags(512L);
        } else {
            removeFlags(512L);
        }
        if (immediate) {
            changes.mark(1L);
        }
    }

    public boolean setFloatParam(int flags, float value) {
        // Only keys 65547 and 65548 are accepted, and only while flag 256 is set; anything else
        // returns false without writing.
        if (hasFlags(256L) && (flags == 65547 || flags == 65548)) {
            if (Float.isNaN(value)) {
                value = 0.45F;
            }
            // The value is stored in hundredths in the high word with the key in the low word: 0.5
            // gives 50, so slot 4 receives 0x320001000B; a NaN value becomes 0.45 first.
            long temp = (long) (value * 100);
            putLong(4, flags | temp << 32);
            // Keeps the upper 32 bits of native slot 4 and replaces its lower 32 bits with
            // getLowWord().
            native_setData(4, native_getLong(4) & 0xffffffff00000000L | getLowWord());
            return true;
        }
        return false;
    }

    public void setBit256(boolean flag) {
        if (flag) {
            addFlags(256L);
        } else {
            removeFlags(256L);
        }
    }

    public void setBit128(boolean flag) {
        if (flag) {
            addFlags(128L);
        } else {
            removeFlags(128L);
        }
    }

    int getMaskType() {
        return native_getInteger(11);
    }

    public VisualM updateModeData() {
        // Array 5 is filled by setSource. When there is no 65537 record, no history, or the last
        // recorded mode is not 65556, a null-parameter 65556 record is written, as a reset when
        // history is empty and as an append otherwise.
        if (native_getArrayDataSize(5) > 0) {
            //has animation
            byte[] datas = native_getByteArray(65537);
            if (datas != null) {
                if (history.size() == 0 || history.get(history.size() - 1) != 65556) {
                    setParams(65556, null, history.size() == 0);
                }
            } else {
                setParams(65556, null, history.size() == 0);
            }
        }
        // The first recorded mode, or 0 with no history, replaces the low word of slot 4 while its
        // high word is kept.
        long init = history.size() > 0 ? history.get(0) : 0;
        native_setData(4, native_getLong(4) & 0xffffffff00000000L | init);
        return this;
    }

    public void setCenteredTransform(int style, int sharp) {
        setTransform(style, sharp, new PointF(0.5f, 0.5f));
    }

    protected int getLowWord() {
        return (int) (native_getLong(4) & 0xffffffffL);
    }


    public Rect getContentRect() {
        return getFrameRect(native_getLong(15));
    }

    @Override
    public void release() {
        if (group != null) {
            group.remove(this);
        }
        super.release();
    }

    // the angle is rounded down to a multiple of 90
    public void setOrientation(int degree) {
        // Division truncates toward zero, so -100 becomes -90 and is stored as its 32-bit
        // two's-complement form in the low word of slot 20.
        native_setData(20, native_getLong(20) & 0xffffffff00000000L | (((degree / 90) * 90) & 0xffffffffL));
        changes.mark(1L);
    }

    public void setLocked(boolean flag) {
        if (flag) {
            addFlags(32768L);
        } else {
            removeFlags(32768L);
        }
    }

    public int getDuration() {
        return native_getInteger(21);
    }

    @Override
    public float getDisAspectRatio(float min) {
        Rect clip = getDisplayRect();
        // With a non-zero rotation, including the initial 1, or an empty display rectangle, the
        // answer comes from getAspect instead.
        if (getRotation() != 0 || clip.isEmpty()) {
            return getAspect();
        }
        return (float) clip.width() / clip.height();
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            addFlags(1L);
        } else {
            removeFlags(1L);
        }
    }

    @Override
    public int getHeight() {
        // getFrameRate reads slot 20, which setOrientation writes; at 0 or 180 the base height is
        // returned, at 90 or 270 the base width.
        if ((getFrameRate() % 180) == 0) {
            return getBaseHeight();
        }
        return getBaseWidth();
    }

    public void setEffectId(int effectId) {
        setEffect(effectId, null);
    }

    public void setDuration(int duration) {
        native_setData(21, duration);
        changes.mark(1L);
    }

    int getTextureType() {
        return native_getInteger(12);
    }

    public void setRectOnly(Rect rect) {
        setRect(rect, null);
    }

    public void setPath(String path) {
        putString(1, 0L, path);
    }

    /**
     * clear animation data
     *
     * @return true if successes.
     */
    public boolean clearAnimationData() {
        // Both arrays are always removed; the result is true only if neither removal returned a
        // negative value.
        int tod = native_removeArrayData(5);
        int toc = native_removeArrayData(6);
        return tod >= 0 && toc >= 0;
    }

    public boolean isFlag() {
        return hasFlags(64L);
    }

    protected Rect getBounds() {
        return getBoundsRect();
    }

    public float getAspect() {
        Rect bounds = getBounds();
        // Without bounds the rotation-aware width and height are used; a 1920 by 1080 bounds
        // rectangle gives about 1.778.
        if (bounds.isEmpty()) {
            return (float) getWidth() / getHeight();
        }
        return (float) bounds.width() / bounds.height();
    }

    protected String getLabel() {
        return getString(1);
    }

    @Override
    public int getWidth() {
        // Mirrors getHeight: a value in slot 20 that is not a multiple of 180 swaps the base
        // dimensions.
        if ((getFrameRate() % 180) == 0) {
            return getBaseWidth();
        }
        return getBaseHeight();
    }

    /**
     * Used for correcting video rotation data
     */
    public void setRotation(int rotation) {
        // Writes both the field and long slot 1; while the source is missing the call changes
        // nothing, which also applies to readFromParcel.
        if (!sourceMissing) {
            this.rotation = rotation;
            putLong(1, rotation);
        }
    }

    public AnimationType getAnimationType() {
        // Only the low 16 bits of slot 13 hold the type; the interpolator packed above them by
        // setAnimation is masked away.
        return AnimationType.valueOf(native_getInteger(13) & 0xffff);
    }

    public void setEffect(int mode, EffectParams params) {
        setParams(mode, params, true);
        updateModeData();
    }

    public void setRect(Rect focus) {
        setOutputRect(focus, null);
    }

    public void setRect(Rect focus, Rect content) {
        // A missing source always stores empty rectangles (0) in slots 16 and 17.
        if (sourceMissing) {
            focus = content = null;
        }
        native_setData(16, focus != null ? packRect(focus) : 0);
        // An animated item with a non-empty focus and no usable content rectangle reuses the
        // focus: ZOOM_IN with focus (0,0,100,50) writes that rectangle to slot 17 as well.
        if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal() && focus != null && !focus.isEmpty() && (content == null || content.isEmpty())) {
            content = new Rect(focus);
        }
        native_setData(17, content != null ? packRect(content) : 0);
        changes.mark(1L);
    }


    public void setRect(RectF focus) {
        setOutputRect(focus, null);
    }

    /**
     * 硬链
     */
    void setTexture(TextureItem texture) {
        native_setData(12, texture.getHandle());
    }

    /**
     * 是否拆分
     *
     * @param split the flag for split or not
     */
    public VisualM setAutoSplit(boolean split) {
        this.autoSplit = split;
        return this;
    }

    public int getFrameRate() {
        return native_getInteger(20);
    }

    public int getBaseHeight() {
        return super.getHeight();
    }

    public int getMode() {
        return mode;
    }

    public Rect getBoundsRect() {
        return getFrameRect(native_getLong(16));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with readFromParcel: rotation first, then pivot.
        super.writeToParcel(dest, flags);
        dest.writeInt(rotation);
        dest.writeValue(pivot);
    }

    /**
     * 居中
     */
    public void setCenter(int mode) {
        setTransform(mode, new PointF(0.5f, 0.5f));
    }


    /**
     * Collects named, possibly animated values plus strings and mode ints, and serializes them
     * into one effect record through write.
     */
    public static final class EffectParams {

        private int first;
        private int second;
        private int flags;
        private int level;
        /**
         * Maps each key to one typed start/end range; putting the same key again replaces the
         * earlier range regardless of type.
         */
        private HashMap<String, ValueRange<?>> params = new HashMap<>();
        private HashMap<String, String> strings = new HashMap<>();

        public EffectParams() {
            // -1 fails the start >= 0 test, so a default instance has no "default" entry.
            this(-1.0F);
        }


        public EffectParams(float start) {
            this(start, start, Interpolator2.LINER);
        }


        public EffectParams(float start, float end, Interpolator2 interp) {
            // A negative start adds nothing, leaving the parameter map empty.
            if (start >= 0) {
                put("default", start, end, interp);
            }
        }


        public EffectParams(int resourceId) {
            this(resourceId, resourceId);
        }


        public EffectParams(int resourceId, int resType) {
            put("default", resourceId, resType);
        }


        public EffectParams(RectF start) {
            put("default", start);
        }

        /**
         * The maps are new, but their ValueRange entries are shared with the other instance.
         */
        public EffectParams(EffectParams other) {
            this();
            params.putAll(other.params);
            strings.putAll(other.strings);
            first = other.first;
            second = other.second;
            flags = other.flags;
            level = other.level;
        }


        /**
         * Yields the start of a FloatParam only; a missing key or another range type gives
         * negative infinity, which every greater-than-zero test rejects.
         */
        private float getFloat(String param) {
            if (params.containsKey(param)) {
                if (params.get(param) instanceof FloatParam) {
                    return ((FloatParam) params.get(param)).getStart();
                }
            }
            return Float.NEGATIVE_INFINITY;
        }


        private String getPath() {
            // The first key found in this order wins, so a later key is ignored when an earlier
            // one is present.
            String key = null;
            if (strings.containsKey("acvfitlerpath")) {
                key = "acvfitlerpath";
            } else if (strings.containsKey("lookupfilterpath")) {
                key = "lookupfilterpath";
            } else if (strings.containsKey("path_resource")) {
                key = "path_resource";
            } else if (strings.containsKey("stringshader")) {
                key = "stringshader";
            }
            return key == null ? null : strings.get(key);
        }


        public EffectParams put(float start) {
            return put(start, start, Interpolator2.LINER);
        }


        public EffectParams put(float start, float end, Interpolator2 interp) {
            return put("default", start, end, interp);
        }

        public EffectParams setLevel(int level) {
            this.level = level;
            return this;
        }


        public EffectParams setMode(int mode, int replace) {
            this.first = mode;
            this.second = replace;
            return this;
        }


        public EffectParams put(String param, float start) {
            return put(param, start, start, Interpolator2.LINER);
        }


        public EffectParams put(String param, float start, float end) {
            return put(param, start, end, Interpolator2.LINER);
        }

        /**
         * 根据参数类型put属性
         *
         * @param param : 参数名
         * @param start : 值
         * @param end
         * @param interp
         * @return
         */
        public EffectParams put(String param, float start, float end, Interpolator2 interp) {
            // A NaN start stores nothing; a NaN end becomes the start, e.g. put("x", 0.2f, NaN)
            // stores 0.2 to 0.2.
            if (!Float.isNaN(start)) {
                if (Float.isNaN(end)) {
                    end = start;
                }
                params.put(param, new FloatParam(start, end, interp));
            }
            return this;
        }


        public EffectParams put(String param, int resourceId) {
            return put(param, resourceId, resourceId, Interpolator2.LINER);
        }


        public EffectParams put(String param, int resourceId, int time) {
            return put(param, resourceId, time, Interpolator2.LINER);
        }


        public EffectParams put(String param, int resourceId, int time, Interpolator2 interp) {
            params.put(param, new IntParam(resourceId, time, interp));
            return this;
        }


        public EffectParams put(String param, Point start) {
            return put(param, start, null, Interpolator2.LINER);
        }


        public EffectParams put(String param, Point start, Point end, Interpolator2 interp) {
            params.put(param, new PointParam(start, end, interp));
            return this;
        }


        public EffectParams put(String param, PointF start) {
            return put(param, start, null, Interpolator2.LINER);
        }


        public EffectParams put(String param, PointF start, PointF end, Interpolator2 interp) {
            params.put(param, new PointFParam(start, end, interp));
            return this;
        }


        public EffectParams put(String param, Rect start) {
            return put(param, start, null, Interpolator2.LINER);
        }


        public EffectParams put(String param, Rect start, Rect end, Interpolator2 interp) {
            params.put(param, new RectParam(start, end, interp));
            return this;
        }


        public EffectParams put(String param, RectF start) {
            return put(param, start, null, Interpolator2.LINER);
        }


        public EffectParams put(String param, RectF start, RectF end, Interpolator2 interp) {
            params.put(param, new RectFParam(start, end, interp));
            return this;
        }


        public EffectParams put(String param, String value) {
            strings.put(param, value);
            return this;
        }

        /**
         * Keeps every key except the seven adjustment keys; retainAdjustments keeps exactly the
         * complement.
         */
        void removeAdjustments() {
            HashMap<String, ValueRange<?>> temp = new HashMap<>();
            for (String key : this.params.keySet()) {
                if (!key.equals("brightness")
                        && !key.equals("contrast")
                        && !key.equals("exposure")
                        && !key.equals("saturation")
                        && !key.equals("whiteblance")
                        && !key.equals("sharpen")
                        && !key.equals("feather")) {
                    temp.put(key, params.get(key));
                }
            }
            params = temp;
        }

        /**
         * Record layout: flags, level, first, second, entry count, then each key with its range
         * (start, end, interpolator ordinal), and finally the path string from getPath.
         */
        public void write(CurveBuffer buffer) {
            buffer.writeInt(flags);
            buffer.writeInt(level);
            buffer.writeInt(first);
            buffer.writeInt(second);

            buffer.writeInt(params.size());
            // HashMap iteration order is unspecified, so entry order in the record can vary from
            // call to call.
            for (String key : params.keySet()) {
                ValueRange<?> value = params.get(key);
                if (value != null) {
                    buffer.writeString(key);
                    value.write(buffer);
                } else {
                    // A null range still writes a key and a zeroed FloatParam, so the number of
                    // entries matches the count written above.
                    buffer.writeString(null);
                    //null 写入，应该配个默认
                    new FloatParam(0f, 0f, Interpolator2.LINER).write(buffer);
                }
            }
            buffer.writeString(getPath());
        }

        EffectParams copy() {
            return new EffectParams(this);
        }

        /**
         * Besides filtering keys this zeroes first and second and drops all strings, so the
         * written path becomes null; flags and level are kept.
         */
        void retainAdjustments() {
            HashMap<String, ValueRange<?>> temp = new HashMap<>();
            for (String key : params.keySet()) {
                if (key.equals("brightness")
                        || key.equals("contrast")
                        || key.equals("exposure")
                        || key.equals("saturation")
                        || key.equals("whiteblance")
                        || key.equals("sharpen")
                        || key.equals("feather")) {
                    temp.put(key, params.get(key));
                }
            }
            setMode(0, 0);
            params = temp;
            strings.clear();
        }
    }

    /**
     * Start and end values with an interpolator; write hands both values to
     * CurveBuffer.writeValue, so the stored type decides their encoding.
     */
    private static class ValueRange<T> {
        private T start, end;
        private Interpolator2 interp;

        ValueRange(T start, T end, Interpolator2 interp) {
            this.interp = interp;
            this.start = start;
            this.end = end;
        }

        public T getStart() {
            return start;
        }

        public void write(CurveBuffer buffer) {
            buffer.writeValue(start);
            buffer.writeValue(end);
            // A null interpolator is written as ordinal 0, the same as LINER.
            buffer.writeInt(interp != null ? interp.ordinal() : 0);
        }
    }


    /**
     * These subclasses only fix the value type for each put overload; none adds behavior.
     */
    private static class RectFParam extends ValueRange<RectF> {
        RectFParam(RectF start, RectF end, Interpolator2 interp) {
            super(start, end, interp);
        }
    }

    private static class RectParam extends ValueRange<Rect> {
        RectParam(Rect start, Rect end, Interpolator2 interp) {
            super(start, end, interp);
        }
    }

    private static class PointFParam extends ValueRange<PointF> {
        PointFParam(PointF start, PointF end, Interpolator2 interp) {
            super(start, end, interp);
        }

    }

    private static class PointParam extends ValueRange<Point> {
        PointParam(Point start, Point end, Interpolator2 interp) {
            super(start, end, interp);
        }

    }

    private static class IntParam extends ValueRange<Integer> {
        IntParam(int start, int end, Interpolator2 interp) {
            super(start, end, interp);
        }
    }

    private static class FloatParam extends ValueRange<Float> {
        FloatParam(float start, float end, Interpolator2 interp) {
            super(start, end, interp);
        }
    }
}
