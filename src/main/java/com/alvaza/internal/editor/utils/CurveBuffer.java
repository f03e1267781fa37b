/*
 * Builds little-endian binary records from ints, floats, UTF-8 strings, points and rectangles.
 * obtain takes a buffer from a pool of at most four, or makes a new one, and recycle resets the
 * buffer and returns it if there is room. Synchronizing on the pool array lets several threads
 * share the pool. Each write goes through an 8-byte scratch buffer set to little-endian, and
 * toByteArray returns a copy of the bytes written since the last reset.
 */
package com.alvaza.internal.editor.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A pooled little-endian byte writer for records handed to the engine.
 */
public final class CurveBuffer {
    private static final int POOL_SIZE = 4;
    private static final CurveBuffer[] pool = new CurveBuffer[POOL_SIZE];
    /**
     * Count of filled pool slots, read and changed only while holding the pool lock.
     */
    private static int pooled;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream(64);
    private final ByteBuffer scratch = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

    private CurveBuffer() {
    }

    public static CurveBuffer obtain() {
        synchronized (pool) {
            if (pooled > 0) {
                // Pops the top slot and nulls it, so the pool keeps no reference to a buffer in
                // use.
                CurveBuffer buffer = pool[--pooled];
                pool[pooled] = null;
                return buffer;
            }
        }
        // A new buffer is made outside the lock when the pool is empty.
        return new CurveBuffer();
    }

    public void recycle() {
        // Resetting before pooling means the next obtain starts with an empty record. Once the
        // pool is full, extra buffers are simply not kept.
        out.reset();
        synchronized (pool) {
            if (pooled < POOL_SIZE) {
                pool[pooled++] = this;
            }
        }
    }

    /**
     * Starts an empty record of count float pairs.
     */
    public void init(int count) {
        out.reset();
    }

    public void writeInt(int value) {
        // Clearing resets the position so each value lands at index 0. For example, writeInt(1)
        // emits the bytes 01 00 00 00.
        scratch.clear();
        scratch.putInt(value);
        out.write(scratch.array(), 0, 4);
    }

    public void writeFloat(float value) {
        scratch.clear();
        scratch.putFloat(value);
        out.write(scratch.array(), 0, 4);
    }

    /**
     * Length-prefixed UTF-8; null is written as length -1.
     */
    public void writeString(String value) {
        if (value == null) {
            writeInt(-1);
            return;
        }
        // The length counts UTF-8 bytes rather than characters; for example, "é" gives 2.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Numbers, points and rectangles, as their float (or int) fields in order.
     */
    public void writeValue(Object value) {
        // Integer is checked before Number so that ints stay ints. Long, Double and the other
        // Numbers become 4-byte floats, and any other type writes a single int 0.
        if (value instanceof Integer) {
            writeInt((Integer) value);
        } else if (value instanceof Number) {
            writeFloat(((Number) value).floatValue());
        } else if (value instanceof Rect) {
            Rect r = (Rect) value;
            writeInt(r.left);
            writeInt(r.top);
            writeInt(r.right);
            writeInt(r.bottom);
        } else if (value instanceof RectF) {
            RectF r = (RectF) value;
            writeFloat(r.left);
            writeFloat(r.top);
            writeFloat(r.right);
            writeFloat(r.bottom);
        } else if (value instanceof Point) {
            writeInt(((Point) value).x);
            writeInt(((Point) value).y);
        } else if (value instanceof PointF) {
            writeFloat(((PointF) value).x);
            writeFloat(((PointF) value).y);
        } else {
            writeInt(0);
        }
    }

    public void write(byte[] data, int offset, int length) {
        out.write(data, offset, length);
    }

    public byte[] toByteArray() {
        // Returns a copy, so later writes or a recycle do not change the returned array.
        return out.toByteArray();
    }
}
