// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Label settings shared by the x and y axes. */
public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private int labelCount = 6;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private ValueFormatter valueFormatter;
    private boolean forceLabels;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * Stored unclamped here, and force keeps its last value; MPAndroidChart clamps the count to
     * 2–25 and clears force.
     */
    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /**
     * MPAndroidChart also turns granularity on here; this stub does not.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    /**
     * The step between labels over a span: the span split by the label count; unless the count is
     * forced, at least the granularity when that is on.
     */
    public float labelStep(float span) {
        float step = span / Math.max(1, labelCount - 1);
        return granularityEnabled && !forceLabels ? Math.max(step, granularity) : step;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label of a value: the formatter's text, or the plain number when none is set. */
    public String format(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
