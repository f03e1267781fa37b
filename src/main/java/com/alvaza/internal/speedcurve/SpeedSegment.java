package com.alvaza.internal.speedcurve;

import android.view.animation.Interpolator;

import com.alvaza.internal.editor.utils.CurveBuffer;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedSegment {

    private final long time;
    private final float speed;

    static Interpolator interpolator = Interpolators.cubicBezier(0.5f, 0, 0.5f, 1);

    /**
     * create from {@link com.alvaza.models.SpeedCurvePoint}
     */
    private SpeedSegment(SpeedCurvePoint s, long duration) {
        // Times 0 and 1 stay exact so the curve ends exactly on duration. Other times round to 10
        // ms and are clamped: duration 1006 at factor 0.9999 gives 1005, which rounds to 1010 and
        // is clamped to 1006.
        if (s.timeFactor == 0 || s.timeFactor == 1) {
            time = (long) (s.timeFactor * duration);
        } else {
            time = Math.min(duration, quantize((long) (s.timeFactor * duration)));
        }
        speed = s.speed;
    }

    /**
     * create from time
     */
    private SpeedSegment(long time, float speed) {
        this.time = quantize(time);
        this.speed = speed;
    }

    /**
     * create from timeFactor
     */
    private SpeedSegment(float timeFactor, float speed, long duration) {
        this.time = (long) (timeFactor * duration);
        this.speed = speed;
    }

    /**
     * round time to a multiple of 10
     */
    private static long quantize(long time) {
        return (long) Math.round(time / 10d) * 10;
    }

    /**
     * A point counts as separate only when it starts at least 100 ms after this one; closer points
     * are dropped.
     */
    private boolean isSpacedFrom(SpeedSegment another) {
        return another.time - time >= 100;
    }

    /**
     * Returns null for null or empty points and in dry-run mode. destDuration needs at least one
     * slot, and slot 0 receives the resulting playback length.
     */
    public static byte[] encode(List<SpeedCurvePoint> points, long duration, long[] destDuration, boolean dryRun) {
        if (points == null || points.size() <= 0) {
            return null;
        }

        List<SpeedSegment> segments = new ArrayList<>();
        SpeedSegment lastSegment = null;

        for (int i = 0; i < points.size(); i++) {
            SpeedCurvePoint cp = points.get(i);
            if (cp == null) {
                continue;
            }
            // add a control point at time 0 if user didn't
            if (i == 0 && cp.timeFactor > 0) {
                // This start anchor is added only when element 0 is non-null.
                lastSegment = new SpeedSegment(0, cp.speed, duration);
                segments.add(lastSegment);
            }

            SpeedSegment segment = new SpeedSegment(cp, duration);
            if (lastSegment == null || lastSegment.isSpacedFrom(segment)) {
                segments.add(segment);
                lastSegment = segment;
            }
        }

        // if user didn't add a control point at time 100%, let's add it at the end
        if (segments.size() > 0 && segments.get(segments.size() - 1).time != duration) {
            SpeedSegment eofSegment = new SpeedSegment(1, segments.get(segments.size() - 1).speed, duration);
            // A last point within 100 ms of the end is replaced by the end point.
            if (!segments.get(segments.size() - 1).isSpacedFrom(eofSegment)) {
                segments.remove(segments.size() - 1);
            }
            segments.add(eofSegment);
        }

        List<SpeedSegment> quantizedSegments = new ArrayList<>();
        lastSegment = null;
        for (int i = 0; i < segments.size() - 1; i++) {
            SpeedSegment A = segments.get(i);
            SpeedSegment B = segments.get(i + 1);
            lastSegment = A;

            if (A.speed != B.speed) {
                // A speed change is sampled step times. For a pair at 0 and 1000, step is 9 and
                // the times are 0, 110, 220 … 890 after quantizing. B is not emitted here because
                // it opens the next pair. A gap under 200 ms gives step 1, so only A is written.
                long step = Math.max(1, (B.time - A.time) / 100 - 1);
                float deltaSpeed = B.speed - A.speed;
                for (int j = 0; j < step; j++) {
                    quantizedSegments.add(new SpeedSegment(A.time + (j * (B.time - A.time) / step),
                            A.speed + (interpolator.getInterpolation((float) j / step) * deltaSpeed)));
                }
                continue;
            }

            quantizedSegments.add(segments.get(i));
        }

        if (lastSegment != null && lastSegment.time != duration) {
            // append a final segment at the full duration
            quantizedSegments.add(segments.get(segments.size() - 1));
        }

        destDuration[0] = 0L;

        for (int i = 0; i < quantizedSegments.size(); i++) {
            if (i != 0) {
                // Each span is divided by the speed of its earlier segment and the sum is
                // truncated each time: 1000 ms at speed 2 adds 500.
                destDuration[0] = (long) (destDuration[0]
                        + ((quantizedSegments.get(i).time - quantizedSegments.get(i - 1).time) / quantizedSegments.get(i - 1).speed));
            }
        }

        if (dryRun)
            return null;

        // Each segment writes two floats, time in seconds then speed. The shared buffer is
        // recycled even if writing throws.
        CurveBuffer curveBuffer = CurveBuffer.obtain();
        try {
            curveBuffer.init(quantizedSegments.size());
            for (SpeedSegment segment : quantizedSegments) {
                curveBuffer.writeFloat(segment.time / 1000f);
                curveBuffer.writeFloat(segment.speed);
            }
            return curveBuffer.toByteArray();
        } finally {
            curveBuffer.recycle();
        }
    }
}
