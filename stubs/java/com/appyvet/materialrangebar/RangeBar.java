// Stand-in for the unserved library com.appyvet:materialrangebar (RangeBar), written from the app's
// calls.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of ticks from tickStart to tickEnd, tickInterval apart, with two pins on ticks.
 * Dragging a pin moves it to the tick nearest the finger; the pins may cross. Each move, and each
 * setRangePinsByValue, reports both pins to the listener.
 *
 * The layout sets the ticks with the attributes mrb_tickStart, mrb_tickEnd and mrb_tickInterval
 * (app namespace; declared in the app's res/values as attrs of format float).
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 100;
    private float tickInterval = 1;

    private int leftIndex;
    private int rightIndex;
    /** The pin being dragged: 0 none, 1 left, 2 right. */
    private int draggedPin;

    private OnRangeBarChangeListener listener;

    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("mrb_tickStart".equals(name)) {
                    // Parses the raw attribute text, so only a literal number works here; the
                    // library reads these through styled attributes, which also resolve references
                    // and styles.
                    tickStart = Float.parseFloat(attrs.getAttributeValue(i));
                } else if ("mrb_tickEnd".equals(name)) {
                    tickEnd = Float.parseFloat(attrs.getAttributeValue(i));
                } else if ("mrb_tickInterval".equals(name)) {
                    tickInterval = Float.parseFloat(attrs.getAttributeValue(i));
                }
            }
        }
        leftIndex = 0;
        rightIndex = getTickCount() - 1;

        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xFF3F51B5);
        rangePaint.setStrokeWidth(4 * density);
        pinPaint.setColor(0xFF3F51B5);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    /**
     * Puts each pin on the tick nearest its value and reports them.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Values outside the ticks are clamped to the end ticks in this stub, whereas the library
        // throws an IllegalArgumentException for them.
        leftIndex = indexOf(leftPinValue);
        rightIndex = indexOf(rightPinValue);
        invalidate();
        notifyListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (240 * density), widthMeasureSpec);
        int height = resolveSize((int) (64 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getBarY();
        canvas.drawLine(getBarLeft(), y, getBarRight(), y, barPaint);
        int count = getTickCount();
        float tickRadius = 2 * density;
        // Ticks closer than 4dp would merge into the bar, so they are left out.
        if (count < 2 || (getBarRight() - getBarLeft()) / (count - 1) >= 4 * density) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(xOf(i), y, tickRadius, barPaint);
            }
        }
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        drawPin(canvas, leftIndex, y);
        drawPin(canvas, rightIndex, y);
    }

    private void drawPin(Canvas canvas, int index, float y) {
        float pinRadius = getPinRadius();
        canvas.drawCircle(xOf(index), y, pinRadius, pinPaint);
        canvas.drawText(valueOf(index), xOf(index), y - pinRadius - 4 * density, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedPin = Math.abs(x - xOf(leftIndex)) <= Math.abs(x - xOf(rightIndex)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                movePin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                movePin(x);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    draggedPin = 0;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggedPin = 0;
                return true;
            default:
                return true;
        }
    }

    private void movePin(float x) {
        int count = getTickCount();
        float span = getBarRight() - getBarLeft();
        int index = count < 2 || span <= 0 ? 0 : Math.round((x - getBarLeft()) / span * (count - 1));
        index = Math.max(0, Math.min(count - 1, index));
        if (draggedPin == 1 && index != leftIndex) {
            leftIndex = index;
        } else if (draggedPin == 2 && index != rightIndex) {
            rightIndex = index;
        } else {
            return;
        }
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex));
        }
    }

    private int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    private int indexOf(float value) {
        int index = Math.round((value - tickStart) / tickInterval);
        return Math.max(0, Math.min(getTickCount() - 1, index));
    }

    /**
     * The tick's value as text, without a fraction when it is whole ("18", not "18.0").
     */
    private String valueOf(int index) {
        float value = tickStart + index * tickInterval;
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private float getPinRadius() {
        return 10 * density;
    }

    private float getBarLeft() {
        return getPaddingLeft() + 2 * getPinRadius();
    }

    private float getBarRight() {
        return getWidth() - getPaddingRight() - 2 * getPinRadius();
    }

    private float getBarY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 2 / 3f;
    }

    private float xOf(int index) {
        int count = getTickCount();
        if (count < 2) {
            return getBarLeft();
        }
        return getBarLeft() + (getBarRight() - getBarLeft()) * index / (count - 1);
    }
}
