// Stand-in for com.warkiz.widget.SeekParams (IndicatorSeekBar library), written from the app's callers:
// the state of an IndicatorSeekBar handed to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

public class SeekParams {

    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
