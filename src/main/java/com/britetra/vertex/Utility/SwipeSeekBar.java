/*
 * Seek bar that ignores a press landing far from the current value, so a tap cannot make the thumb
 * jump. Presses close to the current value, and all other event types, go to the standard
 * handling.
 */
package com.britetra.vertex.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

//현재 썸 근처에서 시작한 터치만 받아 탭으로 값이 건너뛰지 않게 함
public class SwipeSeekBar extends AppCompatSeekBar {
    public SwipeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeSeekBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float progress;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Maps the touch x to a value: with width 500, no padding and max 100, x = 250
                // gives 0.5 × 100 = 50.
                final int width = getWidth() - getPaddingLeft() - getPaddingRight();
                int thumbPos = (int) event.getX();
                if (thumbPos < getPaddingLeft())
                    progress = 0.0f;
                else if (thumbPos > getWidth() - getPaddingRight())
                    progress = 1.0f;
                else
                    progress = (float)(thumbPos - getPaddingLeft())/ width;

                float max = getMax();
                progress = progress * max + 0.0f;
                if (progress < 0.0f)
                    progress = 0.0f;
                else if (progress > max)
                    progress = max;

                // The limit is 10 progress units, not pixels. With a current value of 45, a press
                // at 50 is accepted. With a current value of 70, the press returns false and the
                // view does not take the gesture.
                if(Math.abs(progress - getProgress()) < 10.0f)
                    return super.onTouchEvent(event);
                else
                    return false;

            default:
                return super.onTouchEvent(event);
        }
    }
}
