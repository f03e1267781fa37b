package com.dordavia.demo.editpicture.model;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One stroke of the picture doodle: its points, colour and width.
 */
public class DoodlePath {

    private final ArrayList<PointF> points = new ArrayList<>();
    private int color;
    private float width;

    public DoodlePath(int color, float width) {
        this.color = color;
        this.width = width;
    }

    /** A copy of the stroke with copies of its points. */
    public DoodlePath(DoodlePath other) {
        this(other.color, other.width);
        for (PointF p : other.points) {
            points.add(new PointF(p.x, p.y));
        }
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void recycle() {
        points.clear();
    }
}
