// Stand-in for MPAndroidChart's ChartTouchListener (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.listener;

/** Holds the kinds of gesture LineChart reports at the end of a touch. */
public abstract class ChartTouchListener {

    /**
     * Holds fewer values than MPAndroidChart's ChartGesture.
     */
    public enum ChartGesture { NONE, DRAG, PINCH_ZOOM, FLING }
}
