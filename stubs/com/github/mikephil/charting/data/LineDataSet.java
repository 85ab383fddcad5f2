// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A series of entries drawn as one line. It keeps the list it is given (addEntry and removeFirst
 * change that list). Setters that only style the drawing are kept as plain fields.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR }

    private List<Entry> values;
    final String label;
    private int color = Color.rgb(140, 234, 255);
    /**
     * Defaults to 1 here, 2.5 in MPAndroidChart.
     */
    private float lineWidth = 1f;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 0.5f;
    private boolean drawHorizontalHighlightIndicator = true;
    boolean drawCircles = true;
    boolean drawValues = true;
    boolean drawFilled;
    int circleColor;
    Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public void addEntry(Entry e) {
        values.add(e);
    }

    public void removeFirst() {
        // MPAndroidChart's removeFirst returns whether an entry was removed; this one returns
        // nothing.
        if (!values.isEmpty()) values.remove(0);
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        // Stored as given; MPAndroidChart clamps the width to 0–10 and converts dp to pixels.
        this.lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighlightLineWidth(float width) {
        this.highlightLineWidth = width;
    }

    @Override
    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlightIndicator;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        this.drawFilled = enabled;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
