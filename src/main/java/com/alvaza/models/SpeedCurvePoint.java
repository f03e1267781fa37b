package com.alvaza.models;

/**
 * One point of a speed curve: the speed at a position (0..1) of the clip.
 */
public class SpeedCurvePoint {
    public float timeFactor;
    public float speed;

    public SpeedCurvePoint(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        this.speed = speed;
    }
}
