package com.alvaza.models;

/**
 * One colour filter: a built-in filter by id (with its arguments), or a lookup-table image.
 */
public class VisualFilterConfig {
    private final int id;
    private final float[] args;
    private final String lookupPath;
    private float defaultValue = 1f;
    private float sharpen;

    public VisualFilterConfig(int filterId) {
        this(filterId, null, null);
    }

    public VisualFilterConfig(int filterId, float[] args) {
        this(filterId, args, null);
    }

    public VisualFilterConfig(String lookupPath) {
        this(0, null, lookupPath);
    }

    private VisualFilterConfig(int filterId, float[] args, String lookupPath) {
        this.id = filterId;
        this.args = args == null ? null : args.clone();
        this.lookupPath = lookupPath;
    }

    public int getId() {
        return id;
    }


    /**
     * A copy to hand to the engine, so later changes here do not reach a built visual.
     */
    public VisualFilterConfig build() {
        VisualFilterConfig copy = new VisualFilterConfig(id, args, lookupPath);
        copy.defaultValue = defaultValue;
        copy.sharpen = sharpen;
        return copy;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /**
     * The strength, clamped to 0..1.
     */
    public void setDefaultValue(float value) {
        defaultValue = Math.max(0f, Math.min(1f, value));
    }

    public float getSharpen() {
        return sharpen;
    }

    /**
     * Skin smoothing with whitening, ruddiness and detail, each 0..1.
     */
    public static class SkinBeauty extends VisualFilterConfig {
        private float whitening;
        private float ruddy;
        private float beautyDetail;

        public SkinBeauty(float beauty) {
            super(0);
            setDefaultValue(beauty);
        }

        public float getBeauty() {
            return getDefaultValue();
        }

        public float getWhitening() {
            return whitening;
        }

        public void setWhitening(float whitening) {
            this.whitening = whitening;
        }

        public float getRuddy() {
            return ruddy;
        }

        public void setRuddy(float ruddy) {
            this.ruddy = ruddy;
        }

        public float getBeautyDetail() {
            return beautyDetail;
        }

        public void setBeautyDetail(float beautyDetail) {
            this.beautyDetail = beautyDetail;
        }

        @Override
        public VisualFilterConfig build() {
            SkinBeauty copy = new SkinBeauty(getBeauty());
            copy.whitening = whitening;
            copy.ruddy = ruddy;
            copy.beautyDetail = beautyDetail;
            ((VisualFilterConfig) copy).sharpen = getSharpen();
            return copy;
        }
    }

    /**
     * A colour adjustment (toning): brightness -1..1, contrast and saturation 0..2 (1 = as is),
     * sharpness, white balance and vignette 0..1, in that order; NaN leaves a value as it is.
     */
    public static class Adjust extends VisualFilterConfig {
        private final float[] values;

        public Adjust(float... values) {
            super(0);
            this.values = values.clone();
        }

        public float[] getValues() {
            return values.clone();
        }

        @Override
        public VisualFilterConfig build() {
            Adjust copy = new Adjust(values);
            copy.setDefaultValue(getDefaultValue());
            ((VisualFilterConfig) copy).sharpen = getSharpen();
            return copy;
        }
    }
}
