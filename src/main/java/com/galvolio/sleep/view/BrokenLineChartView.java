/*
 * Draws a line chart on a grid: hLineCount labelled horizontal lines, vLineCount vertical lines, a
 * polyline of integer values scaled to max, and a translucent band. The counts and max come from
 * XML attributes, with defaults 4, 7 and 150, and the labels are built once in init from them.
 * onMeasure caches the view size. onDraw works inside fixed margins of 48 dp left, 12 dp right and
 * 10 dp top and bottom. setData swaps the value list and asks for a redraw.
 */
package com.galvolio.sleep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galvolio.sleep.R;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BrokenLineChartView extends View {

    private int width = 0;
    private int height = 0;
    private Paint bgPaint;
    private Paint shadowPain;
    private Paint linePaint;
    private Paint yTextPaint;
    private Path linePath;
    private int bgColor;
    private int lineColor;
    private int yTextColor;
    private float yTextSize = 12;
    private List<Integer> datas = new ArrayList<>();
    private List<String> yAxisDatas = new ArrayList<>();
    private int hLineCount;
    private int vLineCount;
    private int max;
    private Context context;

    public BrokenLineChartView(Context context) {
        this(context, null);
    }

    public BrokenLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrokenLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrokenLineChartView, defStyle, 0);
        hLineCount = typedArray.getInt(R.styleable.BrokenLineChartView_horizontalLineCount, 4);
        vLineCount = typedArray.getInt(R.styleable.BrokenLineChartView_verticalLineCount, 7);
        max = typedArray.getInt(R.styleable.BrokenLineChartView_maxCount, 150);
        typedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bgColor = ContextCompat.getColor(context, R.color.color1E2027);
        lineColor = ContextCompat.getColor(context, R.color.colorWhite);
        yTextColor = ContextCompat.getColor(context, R.color.color656565);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(ScreenUtils.dip2px(context, 1));

        yTextPaint = new Paint();
        yTextPaint.setColor(yTextColor);
        yTextPaint.setAntiAlias(true);
        yTextPaint.setTextSize(ScreenUtils.dip2px(context, yTextSize));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(ScreenUtils.dip2px(context, 1));
        linePaint.setStyle(Paint.Style.STROKE);

        linePath = new Path();

        shadowPain = new Paint();
        shadowPain.setAntiAlias(true);
        shadowPain.setColor(ContextCompat.getColor(context, R.color.color3BFFFFFF));

        for (int i = 0; i < hLineCount; i++) {
            // Labels run from top to bottom using integer division. With max 150 and 4 lines, the
            // step is 150/3 = 50, giving "150", "100", "50", "0". With max 100, the step is 33,
            // giving "99", "66", "33", "0".
            yAxisDatas.add("" + (max / (hLineCount - 1) * (hLineCount - 1 - i)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onDraw needs the cached size to place lines and margins.
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bw is the plot width after the 48 dp left and 12 dp right margins. bh is the height
        // after the 10 dp top and bottom margins.
        int bw = width - ScreenUtils.dip2px(context, 60);
        int bh = height - ScreenUtils.dip2px(context, 20);
        //画横线
        for (int i = 0; i < hLineCount; i++) {
            // The spacing is an integer: bh 140 with 4 lines gives (140-4)/3 = 45 px. Lines sit 0,
            // 45, 90 and 135 px below the 10 dp top margin.
            canvas.drawLine(ScreenUtils.dip2px(context, 48),
                    (bh - hLineCount) / (hLineCount - 1) * i + ScreenUtils.dip2px(context, 10),
                    width - ScreenUtils.dip2px(context, 12),
                    (bh - hLineCount) / (hLineCount - 1) * i + ScreenUtils.dip2px(context, 10),
                    bgPaint);
            // Each label is right-aligned to end at 36 dp, and its baseline sits 4 dp below its
            // line.
            int textW = getTextWidth(yTextPaint, yAxisDatas.get(i));
            canvas.drawText(yAxisDatas.get(i),
                    ScreenUtils.dip2px(context, 36) - textW,
                    (bh - hLineCount) / (hLineCount - 1) * i + ScreenUtils.dip2px(context, 14),
                    yTextPaint);
        }
        //画竖线
        for (int i = 0; i < vLineCount; i++) {
            // Vertical lines use an integer pixel step. bw 600 with 7 lines puts them 100 px
            // apart, each running from the top margin to 10 dp above the bottom.
            canvas.drawLine(ScreenUtils.dip2px(context, 48) + bw / (vLineCount - 1) * i,
                    ScreenUtils.dip2px(context, 10),
                    ScreenUtils.dip2px(context, 48) + bw / (vLineCount - 1) * i,
                    height - ScreenUtils.dip2px(context, 10),
                    bgPaint);
        }
        if (datas != null) {
            // The path is reset so points from the previous draw do not pile up.
            linePath.reset();
            for (int i = 0; i < datas.size(); i++) {
                // The values span the full width as a fraction per step; a single value sits on the
                // left edge.
                float x = ScreenUtils.dip2px(context, 48) + bw / (float) Math.max(1, datas.size() - 1) * i;
                // bh/max is the pixels-per-unit scale, kept as a fraction. For example, bh 140 and
                // max 30 give 4.67 px per unit, so a value of 15 lands 70 px above the bottom line.
                float y = bh + ScreenUtils.dip2px(context, 10) - datas.get(i) * (bh / (float) max);
                // The first point starts the path without a connecting segment.
                if (i == 0) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
            canvas.drawPath(linePath, linePaint);
            // The band spans between the values of the second and third labels from the bottom, 50
            // to 100 with default settings, and uses the same scale as the line. It needs at least
            // 3 horizontal lines and is drawn only when the data list is not null.
            canvas.drawRect(ScreenUtils.dip2px(context, 48), ScreenUtils.dip2px(context, 10) + bh - (Integer.parseInt(yAxisDatas.get(hLineCount-2)) * (bh / (float) max)),
                    width - ScreenUtils.dip2px(context, 12), ScreenUtils.dip2px(context, 10) + bh - (Integer.parseInt(yAxisDatas.get(hLineCount -3)) * (bh / (float) max)),
                    shadowPain);
        }

    }

    /**
     * 获取字段占位宽度
     *
     * @param text 字段
     */
    public static int getTextWidth(Paint paint, String text) {
        // Adds each character's width rounded up, so the result is at least the measured width.
        // Null or empty text gives 0.
        float iRet = 0;
        if (!TextUtils.isEmpty(text)) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iRet += Math.ceil(widths[j]);
            }
        }
        return (int) iRet;
    }

    /**
     * The list is kept by reference, so later changes to it show on the next redraw.
     * postInvalidate lets this be called from any thread. Null leaves only the grid drawn.
     */
    public void setData(List<Integer> datas) {
        this.datas = datas;
        postInvalidate();
    }

}
