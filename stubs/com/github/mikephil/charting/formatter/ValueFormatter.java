// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label. */
public abstract class ValueFormatter {

    /**
     * Abstract here; MPAndroidChart's returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
