// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws each data set of its LineData as a line in the set's colour over the visible x range.
 * The visible range is the whole data x range divided by the zoom, starting at viewLeft; pinch
 * zooms it, a drag moves it, moveViewToX and fitScreen set it. A tap highlights the entry nearest
 * in x and reports it to the OnChartValueSelectedListener.
 */
public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final List<Highlight> highlights = new ArrayList<>();
    private OnChartValueSelectedListener selectedListener;
    private OnChartGestureListener gestureListener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;

    private float zoom = 1f;
    private float viewLeft;
    private boolean autoScaleMinMax;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerTap = true;
    /**
     * This flag and the next two are stored but never read; MPAndroidChart uses them to highlight
     * while dragging, to zoom in on a double tap and to pinch both axes together.
     */
    boolean highlightPerDrag = true;
    boolean doubleTapToZoom = true;
    boolean pinchZoom;
    private float extraLeft, extraTop, extraRight, extraBottom;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartSingleTapped(e);
                if (highlightPerTap) highlightAt(e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
                if (!dragEnabled || scaleGestures.isInProgress() || e2.getPointerCount() > 1) return false;
                lastGesture = ChartGesture.DRAG;
                layoutContent();
                viewLeft += dX / content.width() * visibleWidth();
                clampView();
                if (gestureListener != null) gestureListener.onChartTranslate(e2, -dX, -dY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is only reported; MPAndroidChart by default keeps the view moving and
                // slowing down after it.
                lastGesture = ChartGesture.FLING;
                if (gestureListener != null) gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lastGesture = ChartGesture.PINCH_ZOOM;
                layoutContent();
                float frac = (detector.getFocusX() - content.left) / content.width();
                float focus = viewLeft + frac * visibleWidth();
                // Only x is zoomed, and never below 1, so onChartScale always gets 1 for y;
                // MPAndroidChart scales y too during a pinch unless y scaling is turned off.
                zoom = Math.max(1f, zoom * detector.getScaleFactor());
                viewLeft = focus - frac * visibleWidth();
                clampView();
                if (gestureListener != null) gestureListener.onChartScale(currentEvent, detector.getScaleFactor(), 1f);
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        highlights.clear();
        clampView();
        postInvalidate();
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        highlights.clear();
        postInvalidate();
    }

    /** Keeps the visible range inside the data after they changed. */
    public void notifyDataSetChanged() {
        clampView();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** Puts the left edge of the visible range at x, as far as the data allow. */
    public void moveViewToX(float x) {
        viewLeft = x;
        clampView();
        postInvalidate();
    }

    /** Zooms fully out: the whole data x range is visible. */
    public void fitScreen() {
        zoom = 1f;
        clampView();
        postInvalidate();
    }

    public boolean isFullyZoomedOut() {
        return zoom <= 1f;
    }

    public float getLowestVisibleX() {
        clampView();
        return viewLeft;
    }

    public float getHighestVisibleX() {
        clampView();
        return viewLeft + visibleWidth();
    }

    /** Marks one entry, or none for null. */
    public void highlightValue(Highlight h) {
        highlightValues(h == null ? null : new Highlight[]{h});
    }

    /** Marks the given entries, or none for null. */
    public void highlightValues(Highlight[] hs) {
        highlights.clear();
        if (hs != null) highlights.addAll(Arrays.asList(hs));
        postInvalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.selectedListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        this.gestureListener = l;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** With true the y range follows the visible entries, otherwise all entries. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    /** Extra room around the plot, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        currentEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) gestureListener.onChartGestureStart(event, lastGesture);
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    /** Highlights the entry nearest in x to the pixel column px and reports it. */
    private void highlightAt(float px) {
        // Unlike MPAndroidChart, a tap on the entry already highlighted marks it again rather than
        // clearing it, and no maximum pixel distance applies: the entry nearest in x over all sets
        // wins, the first found on a tie.
        layoutContent();
        float x = viewLeft + (px - content.left) / content.width() * visibleWidth();
        List<ILineDataSet> sets = data.getDataSets();
        Entry hit = null;
        int hitSet = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getValues()) {
                float d = Math.abs(e.getX() - x);
                if (d < best) {
                    best = d;
                    hit = e;
                    hitSet = i;
                }
            }
        }
        if (hit == null) {
            highlightValue(null);
            if (selectedListener != null) selectedListener.onNothingSelected();
            return;
        }
        Highlight h = new Highlight(hit.getX(), hit.getY(), hitSet);
        highlightValue(h);
        if (selectedListener != null) selectedListener.onValueSelected(hit, h);
    }

    private float visibleWidth() {
        return data == null || !data.hasEntries() ? 0f : (data.getXMax() - data.getXMin()) / zoom;
    }

    private void clampView() {
        if (data == null || !data.hasEntries()) return;
        viewLeft = Math.max(data.getXMin(), Math.min(viewLeft, data.getXMax() - visibleWidth()));
    }

    private void layoutContent() {
        float left = (extraLeft + 8) * density;
        float right = (extraRight + 8) * density;
        // Fixed 36 dp and 16 dp of label room, where MPAndroidChart measures the widest label
        // text.
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) left += 36 * density;
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) right += 36 * density;
        float bottom = (extraBottom + 8) * density;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) bottom += 16 * density;
        content.set(left, (extraTop + 8) * density, getWidth() - right, getHeight() - bottom);
    }

    private float xPx(float x) {
        float w = visibleWidth();
        return w == 0 ? content.centerX() : content.left + (x - viewLeft) / w * content.width();
    }

    private float yPx(float y, float yLow, float yHigh) {
        return content.bottom - (y - yLow) / (yHigh - yLow) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !data.hasEntries()) return;
        clampView();
        layoutContent();
        float xLow = viewLeft, xHigh = viewLeft + visibleWidth();

        float yLow = Float.MAX_VALUE, yHigh = -Float.MAX_VALUE;
        if (autoScaleMinMax) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    if (e.getX() < xLow || e.getX() > xHigh) continue;
                    yLow = Math.min(yLow, e.getY());
                    yHigh = Math.max(yHigh, e.getY());
                }
            }
        }
        if (yLow > yHigh) {
            yLow = data.getYMin();
            yHigh = data.getYMax();
        }
        // Only the left axis minimum is read; unlike MPAndroidChart, no axis maximum, no right
        // axis limit, no axis dependency of a set and no 10 percent top and bottom space shape the
        // y range.
        if (axisLeft.getAxisMinimum() != null) yLow = axisLeft.getAxisMinimum();
        if (yHigh <= yLow) yHigh = yLow + 1;

        // Unlike MPAndroidChart, no grid, axis lines, legend, description, entry circles or value
        // text are drawn, whatever they are set to.
        List<ILineDataSet> sets = data.getDataSets();
        canvas.save();
        canvas.clipRect(content);
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : sets) {
            path.reset();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float px = xPx(e.getX()), py = yPx(e.getY(), yLow, yHigh);
                if (first) path.moveTo(px, py);
                else path.lineTo(px, py);
                first = false;
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        if (data.isHighlightEnabled()) {
            for (Highlight h : highlights) {
                if (h.getDataSetIndex() >= sets.size()) continue;
                ILineDataSet set = sets.get(h.getDataSetIndex());
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(set.getHighlightLineWidth() * density);
                float px = xPx(h.getX());
                canvas.drawLine(px, content.top, px, content.bottom, paint);
                if (set.isHorizontalHighlightIndicatorEnabled()) {
                    float py = yPx(h.getY(), yLow, yHigh);
                    canvas.drawLine(content.left, py, content.right, py, paint);
                }
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            drawLabels(canvas, xAxis, xLow, xHigh, true, content.bottom + 12 * density, yLow, yHigh);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            drawLabels(canvas, axisLeft, yLow, yHigh, false, content.left - 4 * density, yLow, yHigh);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            drawLabels(canvas, axisRight, yLow, yHigh, false, content.right + 4 * density, yLow, yHigh);
        }
    }

    /** Labels from low to high in the axis's steps, along x under the plot or along y at column at. */
    private void drawLabels(Canvas canvas, AxisBase axis, float low, float high, boolean alongX, float at, float yLow, float yHigh) {
        paint.setColor(axis.getTextColor());
        float step = axis.labelStep(high - low);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // Labels start at the low edge itself, where MPAndroidChart rounds the first one up to
            // a multiple of the interval.
            float v = low + i * step;
            if (v > high + step * 0.001f || (i > 0 && step <= 0)) break;
            String text = axis.format(v);
            if (alongX) canvas.drawText(text, xPx(v), at, paint);
            else canvas.drawText(text, at, yPx(v, yLow, yHigh) + 4 * density, paint);
        }
    }
}
