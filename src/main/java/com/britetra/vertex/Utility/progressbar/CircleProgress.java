/*
 * Every setter stores its value and calls invalidate, so nothing is drawn until the next onDraw.
 * onDraw works out the ring from the smaller padded side each time, so a resize needs no extra
 * call. It draws the grey track, then the coloured arc, then the text.
 */
package com.britetra.vertex.Utility.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A ring that shows a value as an arc from the top, clockwise for positive values and
 * counter-clockwise for negative ones, with a title (the value itself unless set) in the middle
 * and a description under it. A full ring is the layout's app:cp_max (100 by default).
 */
public class CircleProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * More than one colour gives a sweep gradient along the arc, exactly one gives a flat colour,
     * and none falls back to the default blue.
     */
    private int[] gradientColors = {0xFF26A69A, 0xFF1565C0};
    private float max = 100f;
    private float value;
    private String title, desc;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scans the raw attributes by name instead of a styleable, so any namespace's cp_max
        // matches; a value that is not an integer gives 100, and null attrs keeps the default.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("cp_max".equals(attrs.getAttributeName(i)))
                max = attrs.getAttributeIntValue(i, 100);
        }
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        titlePaint.setColor(0xFF212121);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);
        descPaint.setColor(0xFF757575);
        descPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setDesc(String desc) {
        this.desc = desc;
        invalidate();
    }

    public void setGradientColors(int[] colors) {
        this.gradientColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller padded side; a view with no room left after padding draws
        // nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        // For size 120 the stroke is 10 and r is (120 - 10) / 2 = 55, so the stroke's outer edge
        // sits at 60 and touches the square.
        float stroke = size / 12f;
        // The centre is the middle of the padded area, so a wide view keeps the ring centred
        // horizontally.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        trackPaint.setStrokeWidth(stroke);
        canvas.drawOval(oval, trackPaint);

        arcPaint.setStrokeWidth(stroke);
        if (gradientColors.length > 1) {
            // A new shader is made on every draw because its centre and rotation depend on the
            // current size and the sign of value.
            SweepGradient shader = new SweepGradient(cx, cy, gradientColors, null);
            Matrix matrix = new Matrix();
            // A sweep gradient starts at 3 o'clock; the rotation moves its start to the top for
            // positive values and to the bottom for negative ones.
            matrix.setRotate(value < 0 ? 90 : -90, cx, cy);
            shader.setLocalMatrix(matrix);
            arcPaint.setShader(shader);
        } else {
            arcPaint.setShader(null);
            // A single colour is used flat; an empty array falls back to the default blue.
            arcPaint.setColor(gradientColors.length == 1 ? gradientColors[0] : 0xFF1565C0);
        }
        // The sweep is scaled to max and clamped to one full turn. With max 100, a value of 25
        // gives 90 degrees, and -150 gives -540, clamped to -360.
        float sweep = Math.max(-360f, Math.min(360f, 360f * value / max));
        // Starts at -90 degrees, the top; a negative sweep runs counter-clockwise from there.
        canvas.drawArc(oval, -90, sweep, false, arcPaint);

        titlePaint.setTextSize(size / 5f);
        descPaint.setTextSize(size / 11f);
        // Without a title the rounded value is shown, with Locale.US for plain digits: 42.6 shows
        // as 43.
        String text = title != null ? title : String.format(Locale.US, "%d", Math.round(value));
        // Moving the baseline down by a third of the text size sets the title about level with the
        // centre of the ring.
        canvas.drawText(text, cx, cy + titlePaint.getTextSize() / 3f, titlePaint);
        // The description sits 1.6 description heights below the title baseline.
        if (desc != null) canvas.drawText(desc, cx, cy + titlePaint.getTextSize() / 3f + descPaint.getTextSize() * 1.6f, descPaint);
    }
}
