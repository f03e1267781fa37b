/*
 * Base timeline item holding size, track, timeline range, a flag word, a parent, output
 * rectangles, filters and three keyed stores. The stores are data (a Long or byte[] per key),
 * arrays (a list of longs per key) and params (strings and longs, with the path under key 1).
 * Every instance, including copies and parcel-read objects, takes a new handle from a shared
 * atomic counter. Edits that affect rendering OR bit 1 into Changes, and the editor drains those
 * bits with take(). M's own parcel record holds the flags, size, track, range, data, arrays and
 * path. Parent, filters, output rectangles and params other than the path are not part of it.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base timeline element. The engine's per-item key/value and array store is kept here in Java
 * maps; the handle is a process-unique id.
 */
public abstract class M implements Parcelable {
    /**
     * Starts at 1, so no item gets handle 0. getAndIncrement gives distinct ids even when items
     * are built on several threads.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /**
     * Change bits collected until the editor picks them up.
     */
    public static final class Changes {
        /**
         * Bits accumulate until take(). For example, mark(1) then mark(4) makes take() return 5,
         * and the next take() returns 0. Both methods share one lock, so a bit marked concurrently
         * lands either in this take or in the next one.
         */
        private long pending;

        public synchronized void mark(long bits) {
            pending |= bits;
        }

        public synchronized long take() {
            long bits = pending;
            pending = 0;
            return bits;
        }
    }

    protected final Changes changes = new Changes();
    /**
     * Set only from NEXT_HANDLE in the constructor and never copied from another item.
     */
    long m_lNativeHandle;
    private long flags;
    private int width;
    private int height;
    private int track;
    private int timelineFrom;
    private int timelineTo;
    private VisualM parent;
    private RectF outputFocus;
    private RectF outputContent;
    /**
     * Values are only ever a Long or a byte[]. writeToParcel depends on this, since it casts every
     * non-Long value to byte[].
     */
    private final Map<Integer, Object> data = new HashMap<>();
    private final Map<Integer, List<Long>> arrays = new HashMap<>();
    private final Map<Integer, Object> params = new HashMap<>();

    public M() {
        m_lNativeHandle = NEXT_HANDLE.getAndIncrement();
    }

    public M(M other) {
        // Calling this() gives the copy a new handle. Byte arrays are cloned, and array lists are
        // copied per key. Params values are shared as they are, while parent and the filter lists
        // start out empty.
        this();
        flags = other.flags;
        width = other.width;
        height = other.height;
        track = other.track;
        timelineFrom = other.timelineFrom;
        timelineTo = other.timelineTo;
        outputFocus = other.outputFocus == null ? null : new RectF(other.outputFocus);
        outputContent = other.outputContent == null ? null : new RectF(other.outputContent);
        for (Map.Entry<Integer, Object> e : other.data.entrySet()) {
            Object v = e.getValue();
            data.put(e.getKey(), v instanceof byte[] ? ((byte[]) v).clone() : v);
        }
        for (Map.Entry<Integer, List<Long>> e : other.arrays.entrySet()) {
            arrays.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        params.putAll(other.params);
    }

    public long getHandle() {
        return m_lNativeHandle;
    }

    public int getTrackId() {
        return track;
    }

    void setTrackId(int track) {
        this.track = track;
    }

    public void addFlags(long bits) {
        flags |= bits;
    }

    public void removeFlags(long bits) {
        flags &= ~bits;
    }

    public boolean hasFlags(long bits) {
        // True only when every requested bit is set, so hasFlags(0) is always true.
        return (flags & bits) == bits;
    }

    protected void toggleFlags(long bits, boolean on) {
        if (on) {
            addFlags(bits);
        } else {
            removeFlags(bits);
        }
    }

    public void native_setData(int key, long value) {
        // Autoboxes to Long, replacing whatever was under the key, even a byte array.
        data.put(key, value);
    }

    public void native_setData(int key, byte[] value) {
        // Null removes the key, so readers then see the absent defaults (0 or null).
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public long native_getLong(int key) {
        Object v = data.get(key);
        // A missing key or a byte-array value reads as 0.
        return v instanceof Long ? (Long) v : 0L;
    }

    public int native_getInteger(int key) {
        // Keeps only the low 32 bits of the stored long.
        return (int) native_getLong(key);
    }

    public byte[] native_getByteArray(int key) {
        Object v = data.get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    /**
     * A negative or past-the-end index appends.
     */
    public void native_setArrayData(int key, int index, long value) {
        List<Long> list = arrays.get(key);
        if (list == null) {
            list = new ArrayList<>();
            arrays.put(key, list);
        }
        // For example, with a list of size 2, index 5 appends at position 2 rather than leaving a
        // gap.
        if (index < 0 || index >= list.size()) {
            list.add(value);
        } else {
            list.set(index, value);
        }
    }

    public long native_getArrayData(int key, int index) {
        List<Long> list = arrays.get(key);
        // A missing key or an out-of-range index reads 0, which cannot be told apart from a stored
        // 0.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : 0L;
    }

    public int native_getArrayDataSize(int key) {
        List<Long> list = arrays.get(key);
        return list == null ? 0 : list.size();
    }

    /**
     * @return how many values were removed
     */
    public int native_removeArrayData(int key) {
        // Drops the whole list for the key and reports its former size; an absent key returns 0.
        List<Long> list = arrays.remove(key);
        return list == null ? 0 : list.size();
    }

    public void putLong(int key, long value) {
        params.put(key, value);
    }

    public void putString(int key, long extra, String value) {
        params.put(key, value);
    }

    public String getString(int key) {
        Object v = params.get(key);
        return v instanceof String ? (String) v : null;
    }

    /**
     * Packs left, top, right, bottom as four unsigned 16-bit values, left in the high bits.
     */
    public long packRect(Rect rect) {
        // Null packs to 0, which unpacks to Rect(0,0,0,0). Only the low 16 bits of each edge
        // survive: Rect(1,2,3,4) becomes 0x0001000200030004, -1 becomes 65535 and 70000 becomes
        // 4464.
        if (rect == null) {
            return 0;
        }
        return ((long) (rect.left & 0xffff) << 48) | ((long) (rect.top & 0xffff) << 32)
                | ((long) (rect.right & 0xffff) << 16) | (long) (rect.bottom & 0xffff);
    }

    public Rect unpackRect(long packed) {
        // Masking after each shift strips the sign extension, so every edge comes back in
        // 0..65535.
        return new Rect((int) ((packed >> 48) & 0xffff), (int) ((packed >> 32) & 0xffff),
                (int) ((packed >> 16) & 0xffff), (int) (packed & 0xffff));
    }

    public Rect getFrameRect(long packed) {
        return unpackRect(packed);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    protected int getMediaType() {
        return 0;
    }

    /**
     * Stores extra in the high word and value in the low word of key type.
     */
    public void setParam(int type, int extra, int value, boolean notify) {
        // The mask keeps a negative value from filling the high word. For example, extra 2 and
        // value -1 give 0x00000002FFFFFFFF, and native_getInteger(type) then returns -1.
        native_setData(type, ((long) extra << 32) | (value & 0xffffffffL));
        if (notify) {
            changes.mark(1L);
        }
    }

    public void setOutputRect(Rect focus, Rect content) {
        // Integer rectangles are widened to RectF copies. Null clears the rectangle instead of
        // keeping the old one.
        outputFocus = focus == null ? null : new RectF(focus);
        outputContent = content == null ? null : new RectF(content);
    }

    public void setOutputRect(RectF focus, RectF content) {
        outputFocus = focus == null ? null : new RectF(focus);
        outputContent = content == null ? null : new RectF(content);
    }

    protected void applyPath(String path) {
        // The path lives in params under key 1. readFromParcel and writeToParcel use the same key.
        putString(1, 0L, path);
    }

    public void prepare(int paramType, int extra, EnhanceVideoEditor owner) {
    }

    public float getDisAspectRatio(float min) {
        // The min argument is used only when height is 0. Otherwise the ratio is width over
        // height; for example, 1920x1080 gives about 1.78.
        return height == 0 ? min : (float) width / height;
    }

    public VisualM getParent() {
        return parent;
    }

    public void setParent(VisualM parent) {
        this.parent = parent;
    }

    public void clearParent() {
        parent = null;
    }

    public int getTimelineStart() {
        return timelineFrom;
    }

    public int getTimelineEnd() {
        return timelineTo;
    }

    public int getTimelineFrom() {
        return getTimelineStart();
    }

    public int getTimelineTo() {
        return getTimelineEnd();
    }

    /**
     * Any pair is accepted, including from > to, and change bit 1 is always marked.
     */
    public void setTimelineRange(int fromMs, int toMs) {
        timelineFrom = fromMs;
        timelineTo = toMs;
        changes.mark(1L);
    }

    /**
     * Filters in the order they apply; first puts the filter in front.
     */
    private final List<VisualFilterConfig> filters = new ArrayList<>();
    /**
     * Kept in step with filters: the id at each index belongs to the config at the same index.
     */
    private final List<Integer> filterIds = new ArrayList<>();

    public void addFilter(int filterId, VisualFilterConfig filter, boolean first) {
        if (first) {
            filterIds.add(0, filterId);
            filters.add(0, filter);
        } else {
            filterIds.add(filterId);
            filters.add(filter);
        }
    }

    public void applyFilters() {
        // array 7 holds the filter ids in the order they apply
        native_removeArrayData(7);
        for (int id : filterIds) {
            // Index -1 appends, so the ids land in the same order as filterIds.
            native_setArrayData(7, -1, id);
        }
        changes.mark(1L);
    }

    /**
     * Clears the contents and detaches the parent. The handle, flags, size, track and range are
     * kept.
     */
    public void release() {
        data.clear();
        arrays.clear();
        params.clear();
        filters.clear();
        filterIds.clear();
        parent = null;
    }

    public void recycle() {
        release();
    }

    protected void readFromParcel(Parcel in) {
        // Reads must follow writeToParcel field by field; any mismatch shifts every later value.
        flags = in.readLong();
        width = in.readInt();
        height = in.readInt();
        track = in.readInt();
        timelineFrom = in.readInt();
        timelineTo = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            // A tag of 0 means a long follows; any other tag means a byte array follows.
            if (in.readInt() == 0) {
                data.put(key, in.readLong());
            } else {
                data.put(key, in.createByteArray());
            }
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            long[] values = in.createLongArray();
            List<Long> list = new ArrayList<>();
            for (long v : values) {
                list.add(v);
            }
            arrays.put(key, list);
        }
        // A null path adds nothing, so key 1 stays absent from params.
        String path = in.readString();
        if (path != null) {
            putString(1, 0L, path);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(track);
        dest.writeInt(timelineFrom);
        dest.writeInt(timelineTo);
        dest.writeInt(data.size());
        for (Map.Entry<Integer, Object> e : data.entrySet()) {
            dest.writeInt(e.getKey());
            // The tag lets readFromParcel rebuild the value as the same type: 0 for Long, 1 for
            // byte[].
            if (e.getValue() instanceof Long) {
                dest.writeInt(0);
                dest.writeLong((Long) e.getValue());
            } else {
                dest.writeInt(1);
                dest.writeByteArray((byte[]) e.getValue());
            }
        }
        dest.writeInt(arrays.size());
        for (Map.Entry<Integer, List<Long>> e : arrays.entrySet()) {
            dest.writeInt(e.getKey());
            long[] values = new long[e.getValue().size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = e.getValue().get(i);
            }
            dest.writeLongArray(values);
        }
        // The path may be null, and readFromParcel then skips it.
        dest.writeString(getString(1));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
