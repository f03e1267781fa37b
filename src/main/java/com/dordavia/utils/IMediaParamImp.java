/*
 * A plain holder of one clip's toning values, filled through its setters. clone copies all seven
 * fields at once, so a panel can edit the copy and leave the original untouched.
 */
package com.dordavia.utils;

/**
 * A clip's colour adjustment (toning): brightness -1..1, contrast and saturation 0..2 (1 =
 * unchanged), sharpness, white balance and vignette 0..1. NaN = not set. The vignette also has the
 * engine id of its effect, -1 when off.
 */
public class IMediaParamImp implements Cloneable {

    /**
     * NaN marks a value as not set; check it with Float.isNaN, since NaN == NaN is false.
     */
    private float brightness = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float sharpen = Float.NaN;
    private float white = Float.NaN;
    private float vignette = Float.NaN;
    /**
     * -1 while no vignette effect is registered with the engine.
     */
    private int vignetteId = -1;

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getWhite() {
        return white;
    }

    public void setWhite(float white) {
        this.white = white;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public int getVignetteId() {
        return vignetteId;
    }

    public void setVignetteId(int vignetteId) {
        this.vignetteId = vignetteId;
    }

    @Override
    public IMediaParamImp clone() {
        try {
            // Object.clone copies each field, and all of them are primitives, so the copy shares
            // no state with this object.
            return (IMediaParamImp) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable; the checked exception becomes
            // an AssertionError so callers need no try.
            throw new AssertionError(e);
        }
    }
}
