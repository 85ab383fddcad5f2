// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.components;

/** The x axis; its labels are drawn under the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /**
     * Defaults to BOTTOM here; MPAndroidChart's default is TOP.
     */
    XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
