/*
 * Maps animation progress through 1 minus a rectified cosine times a falling curve: output starts
 * at 0, ends at 1 and pulses on the way.
 */
package com.lantelix.tv.utilities;

import android.view.animation.Interpolator;

public class PulseInterpolator implements Interpolator {

    private double tension;
    private int easeOut;

    public PulseInterpolator(int easeOut,double tension){
        this.easeOut = easeOut;
        // Stored with 0.5 added, so tension 0 makes curve reduce to 1 − x.
        this.tension = tension + 0.5;
    }
    private double curve(double linear) {
        return -((1.0 - linear) * 2.0 * linear * tension + linear * linear) + 1.0;
    }

    @Override
    public float getInterpolation(float input) {
        return  (float) (-Math.abs(Math.cos(10.0f * input * easeOut / Math.PI)) * curve(input) + 1.0);
    }
}
