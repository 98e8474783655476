/*
 * Draws one heat-level segment as a rounded rectangle that fills the whole view with a 4dp corner
 * radius. It uses a single colour that starts transparent, so nothing is visible until
 * setNormalColor is called.
 */
package com.galvolio.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One segment of the heat-level bar: a rounded rect filled with the normal colour
 * (transparent until set).
 */
public class HeatLevelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public HeatLevelView(Context context) {
        this(context, null);
    }

    public HeatLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setNormalColor(int color) {
        paint.setColor(color);
        // invalidate schedules onDraw, so the new colour appears on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts 4dp to pixels; on a screen with density 2.0 the radius is 4 * 2 = 8 px.
        float radius = 4 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
