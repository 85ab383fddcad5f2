// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.data;

/** One point of a data set: x (the app uses seconds) and y. */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
