// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What LineChart reads from a data set to draw it. */
public interface ILineDataSet {

    List<Entry> getValues();

    int getColor();

    float getLineWidth();

    int getHighLightColor();

    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
