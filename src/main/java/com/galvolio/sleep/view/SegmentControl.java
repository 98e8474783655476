/*
 * A self-drawn two-option switch in which selectedIndex chooses the half that gets the white fill
 * and black label, while the other half keeps a white label on the background. Every touch is
 * consumed, and the lift position decides which half was chosen. Only a change of half updates the
 * state, redraws and calls the listener. setSelectedIndex changes the state and redraws without
 * notifying.
 */
package com.galvolio.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-segment switch drawn by itself: index 0 is "开" (on), index 1 is "关" (off). A tap on the
 * other segment selects it, redraws and tells the listener.
 */
public class SegmentControl extends View {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int position);
    }

    private static final String[] TEXTS = {"开", "关"};

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    /**
     * Index of the filled half; onDraw shifts the fill to the right by selectedIndex * width / 2.
     */
    private int selectedIndex = 0;
    private OnSegmentChangedListener listener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 100x32 dp. resolveSize keeps it within the parent's limit under
        // AT_MOST and takes the parent's size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getWidth() / 2f;
        // Half of the 1dp stroke width, so the frame's stroke lies fully inside the view and is
        // not clipped at the edges.
        float inset = density / 2;
        float radius = 4 * density;
        // Fill of the selected half. With width 200 and index 1 it spans from x = 100 + inset to x
        // = 200 - inset.
        rect.set(selectedIndex * half + inset, inset, (selectedIndex + 1) * half - inset, getHeight() - inset);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawRoundRect(rect, radius, radius, framePaint);
        canvas.drawLine(half, 0, half, getHeight(), framePaint);
        // Centres the glyphs vertically. ascent is negative, so subtracting the midpoint of ascent
        // and descent from the view's centre puts the text's middle on the centre line.
        float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < TEXTS.length; i++) {
            textPaint.setColor(i == selectedIndex ? Color.BLACK : Color.WHITE);
            // Each label is centred in its own half: at x = half / 2 for index 0 and at x = 1.5 *
            // half for index 1.
            canvas.drawText(TEXTS[i], half * i + half / 2, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP changes anything. DOWN and MOVE are still consumed by the final return
        // true, and that is what keeps the rest of the gesture, including the UP, coming to this
        // view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            // A lift exactly on the middle line counts as the right half, index 1.
            int index = event.getX() < getWidth() / 2f ? 0 : 1;
            if (index != selectedIndex) {
                setSelectedIndex(index);
                if (listener != null) {
                    listener.onSegmentChanged(index);
                }
            }
        }
        return true;
    }
}
