/*
 * Draws a sleep-stage chart: a fixed grid of lines, text labels along the top and left, and a
 * smooth curve through the values given to setDatas, with a gradient-filled area between the curve
 * and the top grid line. Positions mix raw pixel offsets (38, 76, 100) with dp sizes converted by
 * ScreenUtils.dip2px, so only part of the layout scales with screen density. setDatas replaces the
 * data, clears both paths and posts a redraw. onDraw then rebuilds the curve from the width
 * captured in onMeasure and the scale held in max.
 */
package com.galvolio.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galvolio.sleep.R;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义曲线图
 */
public class CustomLineChartView extends View {
    private Context context;
    private Paint bgPaint;
    private Paint xPaint;
    private Paint yPaint;
    private Paint linePaint;
    private Paint shadowPaint;
    private Path linePath;
    private Path shadowPath;
    private int mWidth;
    private int mHeight;
    private int bgColor;
    private int xTextColor;
    private int yTextColor;
    private int lineColor;
    private int xAxisTextSize = 10; // x轴刻度值字体大小
    private int yAxisTextSize = 12; // y轴刻度值字体大小
    /**
     * Value that maps to the full grid height; with the default 3, a value of 3 lands on the
     * bottom grid line and 0 on the top one.
     */
    private float max = 3;
    /**
     * Levels to plot, one point each; onDraw skips a null list, and an empty one leaves only the
     * grid and labels.
     */
    private List<Float> datas = new ArrayList<>();
    private List<String> xAxisDatas = new ArrayList<>();
    /**
     * Left-axis labels, drawn top to bottom; init fills the defaults and setDatas replaces them.
     */
    private List<String> yAxisDatas = new ArrayList<>();

    public CustomLineChartView(Context context) {
        super(context);
        init(context);
    }

    public CustomLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bgColor = ContextCompat.getColor(context, R.color.color1E2027);
        xTextColor = ContextCompat.getColor(context, R.color.color8FAEB2);
        yTextColor = ContextCompat.getColor(context, R.color.color8B8D9C);
        lineColor = ContextCompat.getColor(context, R.color.color3C7DFE);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(ScreenUtils.dip2px(context, 1));
        bgPaint.setColor(bgColor);
        xPaint = new Paint();
        xPaint.setColor(xTextColor);
        xPaint.setAntiAlias(true);
        xPaint.setTextSize(ScreenUtils.dip2px(context, xAxisTextSize));
        yPaint = new Paint();
        yPaint.setColor(yTextColor);
        yPaint.setAntiAlias(true);
        yPaint.setTextSize(ScreenUtils.dip2px(context, yAxisTextSize));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(ScreenUtils.dip2px(context, 2));
        linePaint.setStyle(Paint.Style.STROKE);
        linePath = new Path();
        shadowPath = new Path();
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.color1548ac));
        shadowPaint.setStyle(Paint.Style.FILL);
        // Three default labels for the left axis, listed from top to bottom; larger values are
        // drawn lower, so the first label matches value 0.
        yAxisDatas.clear();
        yAxisDatas.add("清醒");
        yAxisDatas.add("浅睡");
        yAxisDatas.add("深睡");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mWidth feeds both xLength and the right end of the horizontal grid lines in onDraw.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Horizontal plotting span: the width minus the 38 px + 35 dp left inset and the 76 px
        // right margin where grid lines stop; e.g. width 1080 at density 3 gives 1080 - 76 - 105 -
        // 38 = 861 px.
        int xLength = mWidth - 76 - ScreenUtils.dip2px(context, 35) - 38;
        // The 7 dp and 100 px terms cancel, leaving four 33 dp rows; at density 3 that is 4 * 99 =
        // 396 px, the distance from the top grid line to the bottom one.
        int yLength = ScreenUtils.dip2px(context, 7) + 4 * ScreenUtils.dip2px(context, 48 - 15) + 100 - 100 - ScreenUtils.dip2px(context, 7);
        // x轴刻度
        if (xAxisDatas != null) {
            for (int i = 0; i < xAxisDatas.size(); i++) {
                // Labels share baseline y = 100 px; the i-th one starts 35 dp in and moves right
                // by 76 px + 22 dp per step.
                canvas.drawText(xAxisDatas.get(i), (76 + ScreenUtils.dip2px(context, 22)) * i + ScreenUtils.dip2px(context, 35), 100, xPaint);
            }
        }

        for (int i = 0; i < 5; i++) {
            canvas.drawLine(38 + ScreenUtils.dip2px(context, 35), 100 + ScreenUtils.dip2px(context, 7) + ScreenUtils.dip2px(context, 33) * i, mWidth - 76, 100 + ScreenUtils.dip2px(context, 7) + ScreenUtils.dip2px(context, 33) * i, bgPaint);
        }
        // Seven vertical lines, 76 px + 22.55 dp apart, spanning the same four rows.
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(38 + (76 + ScreenUtils.dip2px(context, 22.55f)) * i + ScreenUtils.dip2px(context, 35), 100 + ScreenUtils.dip2px(context, 7), 38 + (76 + ScreenUtils.dip2px(context, 22.55f)) * i + ScreenUtils.dip2px(context, 35), 100 + ScreenUtils.dip2px(context, 7) + ScreenUtils.dip2px(context, 48 - 15) * 4, bgPaint);
        }
        for (int i = 0; i < yAxisDatas.size(); i++) {
            canvas.drawText(yAxisDatas.get(i), ScreenUtils.dip2px(context, 16), 100 + (ScreenUtils.dip2px(context, 16) + ScreenUtils.dip2px(context, 27)) * i + ScreenUtils.dip2px(context, 34), yPaint);
        }

        if (datas != null) {
            // 画曲线
            Point pointFirst;  // 曲线的第一个控制点
            Point pointSecond;   // 当前点
            Point pointThird;  // 下一个点
            Point pointEnd;  // 曲线的第二个控制点
            // Both paths start at the grid's top-left corner, so the first cubicTo runs from this
            // corner rather than from the first value's own position.
            linePath.moveTo(38 + ScreenUtils.dip2px(context, 36), 100 + ScreenUtils.dip2px(context, 8));
            shadowPath.moveTo(38 + ScreenUtils.dip2px(context, 36), 100 + ScreenUtils.dip2px(context, 8));
            pointFirst = new Point();
            pointSecond = new Point();
            pointThird = new Point();
            pointEnd = new Point();
            for (int i = 0; i < datas.size(); i++) {
                if (i != datas.size() - 1) {
                    // Pixels per unit of value; with yLength 396 and max 3 each unit is 132 px, so
                    // a value of 2 sits 264 px below the top grid line.
                    float yHeight = yLength / max; // 每单位数值对应的高度
                    // Point i sits in slot i+1 of datas.size() equal steps, and the next point
                    // sits in slot i+2; the step uses integer division, so xLength 861 with 4
                    // values gives 215 px.
                    pointSecond.x = 38 + ScreenUtils.dip2px(context, 35) + xLength / datas.size() * (i + 1); //相邻的2个点相距x个像素
                    pointSecond.y = (int) Math.ceil(datas.get(i) * yHeight) + 100 + ScreenUtils.dip2px(context, 7);

                    pointThird.x = 38 + ScreenUtils.dip2px(context, 35) + xLength / datas.size() * (i + 1 + 1); //相邻的2个点相距x个像素
                    pointThird.y = (int) Math.ceil(datas.get(i + 1) * yHeight) + 100 + ScreenUtils.dip2px(context, 7);

                    // Both control points share the midpoint x and take the y of the start and end
                    // points, which gives flat tangents at each point and an S-shaped step between
                    // levels; e.g. from x 358 to 573 both controls sit at x 465.
                    pointFirst.x = (pointSecond.x + pointThird.x) / 2;
                    pointFirst.y = pointSecond.y;
                    pointEnd.x = (pointSecond.x + pointThird.x) / 2;
                    pointEnd.y = pointThird.y;

                    //画笔这个点到下个点的曲线
                    linePath.cubicTo(pointFirst.x, pointFirst.y, pointEnd.x, pointEnd.y, pointThird.x, pointThird.y);
                    shadowPath.cubicTo(pointFirst.x, pointFirst.y, pointEnd.x, pointEnd.y, pointThird.x, pointThird.y);
                } else {
                    // The last index adds no segment; it runs the shadow path to the right end of
                    // the top grid line and closes it, so the fill covers the area between the
                    // curve and that line.
                    shadowPath.lineTo(38 + ScreenUtils.dip2px(context, 35) + xLength, 100 + ScreenUtils.dip2px(context, 7));
                    shadowPath.close();
                }
            }
            canvas.drawPath(linePath, linePaint);
            // 阴影
            Shader mShader1 = new LinearGradient(0, pointSecond.y, 0, 0,
                    new int[]{ContextCompat.getColor(context, R.color.color1548ac), ContextCompat.getColor(context, R.color.colorWhite90)}, null, Shader.TileMode.CLAMP);
            // The gradient runs from the y of the last segment's start point up to the top of the
            // view and is clamped beyond that; with fewer than two values that point stays at y 0.
            shadowPaint.setShader(mShader1);
            canvas.drawPath(shadowPath, shadowPaint);
        }
    }

    /**
     * Rounds each character's width up before summing, so the result is never below the sum of the
     * raw widths; null or empty text gives 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Stores the lists by reference. yAxisDatas must not be null, because onDraw loops over it
     * without a check, while a null datas or xAxisDatas is skipped. Resetting both paths here
     * keeps the new curve from being appended to the old one.
     */
    public void setDatas(List<Float> datas, List<String> xAxisDatas, List<String> yAxisDatas) {
        this.datas = datas;
        this.xAxisDatas = xAxisDatas;
        this.yAxisDatas = yAxisDatas;
        linePath.reset();
        shadowPath.reset();
        postInvalidate();
    }

    /**
     * Does not request a redraw; the new scale takes effect on the next onDraw, such as the one
     * setDatas posts.
     */
    public void setMax(float max) {
        this.max = max;
    }
}
