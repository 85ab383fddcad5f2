// Stand-in for com.warkiz.widget.SeekParams (IndicatorSeekBar library), written from the app's callers:
// the state of an IndicatorSeekBar handed to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
