/*
 * Each subclass fixes one integer mode, and that mode is all an instance carries: marshall turns
 * it into four bytes, while equals and hashCode compare it alone. A new mode is added as a
 * subclass that passes its own id to the protected constructor.
 */
package com.alvaza.models;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * How a visual is blended over what lies under it; the subclasses are the blend modes.
 */
public abstract class BlendParameters {
    private final int mode;

    protected BlendParameters(int mode) {
        this.mode = mode;
    }

    /**
     * The mode as one little-endian int.
     */
    public byte[] marshall() {
        // Low byte first, so Overlay (mode 3) marshals to the bytes 3, 0, 0, 0.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(mode).array();
    }

    @Override
    public boolean equals(Object o) {
        // Only the mode counts: two separate Screen instances are equal, and so is any subclass
        // built with the same mode.
        return o instanceof BlendParameters && ((BlendParameters) o).mode == mode;
    }

    @Override
    public int hashCode() {
        // Returning the mode keeps hashCode in line with equals.
        return mode;
    }

    public static class Screen extends BlendParameters {
        public Screen() {
            super(1);
        }
    }

    public static class Darken extends BlendParameters {
        public Darken() {
            super(2);
        }
    }

    public static class Overlay extends BlendParameters {
        public Overlay() {
            super(3);
        }
    }

    public static class Multiply extends BlendParameters {
        public Multiply() {
            super(4);
        }
    }

    public static class Lighten extends BlendParameters {
        public Lighten() {
            super(5);
        }
    }

    public static class HardLight extends BlendParameters {
        public HardLight() {
            super(6);
        }
    }

    public static class SoftLight extends BlendParameters {
        public SoftLight() {
            super(7);
        }
    }

    public static class LinearBurn extends BlendParameters {
        public LinearBurn() {
            super(8);
        }
    }

    public static class ColorBurn extends BlendParameters {
        public ColorBurn() {
            super(9);
        }
    }

    public static class ColorDodge extends BlendParameters {
        public ColorDodge() {
            super(10);
        }
    }
}
