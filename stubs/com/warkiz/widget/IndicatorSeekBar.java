// Stand-in for com.warkiz.widget.IndicatorSeekBar (IndicatorSeekBar library), written from the app's callers:
// a SeekBar whose range comes from the layout (app:isb_min, app:isb_max) and that reports
// its progress through OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A platform SeekBar in this stub, while the library's IndicatorSeekBar extends View.
 */
public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stub cannot see the app's R, so its attributes are read by name.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            switch (attrs.getAttributeName(i)) {
                case "isb_max":
                    setMax(attrs.getAttributeIntValue(i, getMax()));
                    break;
                case "isb_min":
                    setMin(attrs.getAttributeIntValue(i, getMin()));
                    break;
            }
        }
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only progress is set; the library's SeekParams also has fromUser and seekBar,
                // which stay unset here.
                if (mListener != null) mListener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }
}
