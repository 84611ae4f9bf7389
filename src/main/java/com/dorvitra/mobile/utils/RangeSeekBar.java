package com.dorvitra.mobile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal bar with two thumbs that select a range between an absolute minimum and maximum.
 * Dragging a thumb (or touching the bar, which moves the nearer thumb there) changes that end of
 * the range and tells the listener. The thumbs cannot pass each other.
 *
 * Made to be inflated from a layout; the absolute bounds come from the framework attributes
 * android:min and android:max, and default to 18 and 100, the interaction age range that
 * SettingsAdapter falls back to. T is the number type the listener gets: Integer, Long, Short and
 * Byte values snap to whole numbers; Float and Double do not. The type is taken from the values
 * passed to setSelectedMinValue / setSelectedMaxValue, and is Integer before either is called.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Receives the selected range each time the user moves a thumb. */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_MIN = 18;
    private static final int DEFAULT_MAX = 100;

    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final double absoluteMin;
    private final double absoluteMax;
    private double selectedMin;
    private double selectedMax;
    // A value of the caller's type, so the listener gets numbers of that type.
    private Number sample;

    private OnRangeSeekBarChangeListener<T> listener;
    private int pressedThumb = NO_THUMB;

    private final float thumbRadius;
    private final float lineHeight;
    private final float defaultWidth;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int min = DEFAULT_MIN;
        int max = DEFAULT_MAX;
        if (attrs != null) {
            min = attrs.getAttributeIntValue(ANDROID_NS, "min", DEFAULT_MIN);
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", DEFAULT_MAX);
        }
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;

        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        defaultWidth = 200 * density;

        int accent = Color.rgb(0x33, 0xB5, 0xE5);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(accent);
        rangePaint.setStrokeWidth(lineHeight);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbEdgePaint.setColor(accent);
        thumbEdgePaint.setStyle(Paint.Style.STROKE);
        thumbEdgePaint.setStrokeWidth(2 * density);
    }

    /**
     * Sets the lower end of the range, kept within the absolute bounds; the upper end moves up
     * with it if needed. The listener is not called.
     */
    public void setSelectedMinValue(T value) {
        sample = value;
        selectedMin = clamp(value.doubleValue(), absoluteMin, absoluteMax);
        if (selectedMax < selectedMin) {
            selectedMax = selectedMin;
        }
        invalidate();
    }

    /**
     * Sets the upper end of the range, kept within the absolute bounds; the lower end moves down
     * with it if needed. The listener is not called.
     */
    public void setSelectedMaxValue(T value) {
        sample = value;
        selectedMax = clamp(value.doubleValue(), absoluteMin, absoluteMax);
        if (selectedMin > selectedMax) {
            selectedMin = selectedMax;
        }
        invalidate();
    }

    /** The listener called as the user drags; null removes it. */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) Math.ceil(defaultWidth) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * thumbRadius + lineHeight) + getPaddingTop()
                + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = centerY();
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, linePaint);
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        canvas.drawLine(minX, cy, maxX, cy, rangePaint);
        drawThumb(canvas, minX, cy, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, cy, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float cx, float cy, boolean pressed) {
        // A pressed thumb is filled with the accent color.
        float r = thumbRadius - thumbEdgePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, pressed ? rangePaint : thumbPaint);
        canvas.drawCircle(cx, cy, r, thumbEdgePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                // Keep a scrolling parent (such as the settings list) from taking the drag.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(event.getX());
                }
                endDrag();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void endDrag() {
        pressedThumb = NO_THUMB;
        setPressed(false);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    // The thumb nearer to x; when both sit on the same spot, the one that can move toward x.
    private int nearestThumb(float x) {
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        if (toMin < toMax) {
            return MIN_THUMB;
        }
        if (toMax < toMin) {
            return MAX_THUMB;
        }
        return x < minX ? MIN_THUMB : MAX_THUMB;
    }

    // Moves the pressed thumb to x, and calls the listener if its value changed.
    private void moveThumb(float x) {
        double value = xToValue(x);
        if (isIntegral()) {
            value = Math.round(value);
        }
        boolean changed;
        if (pressedThumb == MIN_THUMB) {
            value = clamp(value, absoluteMin, selectedMax);
            changed = value != selectedMin;
            selectedMin = value;
        } else if (pressedThumb == MAX_THUMB) {
            value = clamp(value, selectedMin, absoluteMax);
            changed = value != selectedMax;
            selectedMax = value;
        } else {
            return;
        }
        invalidate();
        if (changed && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, toT(selectedMin), toT(selectedMax));
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return Math.max(trackLeft(), getWidth() - getPaddingRight() - thumbRadius);
    }

    private float centerY() {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        return (top + bottom) / 2f;
    }

    private float valueToX(double value) {
        double span = absoluteMax - absoluteMin;
        double fraction = span <= 0 ? 0 : (value - absoluteMin) / span;
        return (float) (trackLeft() + fraction * (trackRight() - trackLeft()));
    }

    private double xToValue(float x) {
        float width = trackRight() - trackLeft();
        double fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        fraction = clamp(fraction, 0, 1);
        return absoluteMin + fraction * (absoluteMax - absoluteMin);
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    private boolean isIntegral() {
        return !(sample instanceof Double || sample instanceof Float);
    }

    // The value as the caller's number type (Integer when no value has been set).
    @SuppressWarnings("unchecked")
    private T toT(double value) {
        Number n;
        if (sample instanceof Double) {
            n = value;
        } else if (sample instanceof Float) {
            n = (float) value;
        } else if (sample instanceof Long) {
            n = Math.round(value);
        } else if (sample instanceof Short) {
            n = (short) Math.round(value);
        } else if (sample instanceof Byte) {
            n = (byte) Math.round(value);
        } else {
            n = (int) Math.round(value);
        }
        return (T) n;
    }
}
