/*
 * Builds easing curves from a cubic Bezier through (0,0) and (1,1). For an input x, the curve
 * parameter t whose x-coordinate equals x is found by bisection, and the y-coordinate at that t is
 * returned.
 */
package com.alvaza.internal.speedcurve;

import android.view.animation.Interpolator;

public class Interpolators {

    /**
     * A cubic Bezier easing from (0,0) to (1,1) through control points (x1,y1) and (x2,y2).
     */
    public static Interpolator cubicBezier(final float x1, final float y1, final float x2, final float y2) {
        return new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Inputs outside 0..1 are clamped to the end values.
                if (x <= 0) {
                    return 0;
                }
                if (x >= 1) {
                    return 1;
                }
                // find t with bezierX(t) == x by bisection, then return bezierY(t)
                float lo = 0;
                float hi = 1;
                float t = x;
                // Thirty halvings shrink the search interval to about 2^-30. The bisection needs
                // bezierX to increase with t, which holds when x1 and x2 lie in 0..1. For example,
                // with controls (1/3,1/3,2/3,2/3) both coordinates equal t, so the result is about
                // x.
                for (int i = 0; i < 30; i++) {
                    t = (lo + hi) / 2;
                    if (bezier(t, x1, x2) < x) {
                        lo = t;
                    } else {
                        hi = t;
                    }
                }
                return bezier(t, y1, y2);
            }
        };
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        // Bernstein form with P0 = 0 and P3 = 1, so only the two middle control values appear.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
