// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.components;

/** A y axis; a set minimum fixes the bottom of the chart. */
public class YAxis extends AxisBase {

    private Float axisMinimum;

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** The set minimum, or null when the data decide. */
    public Float getAxisMinimum() {
        // Null when unset here, unlike MPAndroidChart's float getter.
        return axisMinimum;
    }
}
