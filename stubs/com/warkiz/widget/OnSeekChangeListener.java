// Stand-in for com.warkiz.widget.OnSeekChangeListener (IndicatorSeekBar library), written from the app's callers.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
