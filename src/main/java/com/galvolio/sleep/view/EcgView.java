/*
 * Animates two scrolling waves, a cosine and a sine in different colors, each with a gradient
 * fill, over a gradient background with a center baseline and a white vertical cursor. startDraw
 * posts a Runnable every 20 ms that moves startPosition right by speed and asks for a redraw. draw
 * renders wave segments only up to the cursor, so the waves appear to be drawn in. When the cursor
 * reaches the view width it jumps back and new random wave parameters are picked; stopDraw cancels
 * the Runnable and parks the cursor at 0. The wave parameters are static, so every EcgView shares
 * them.
 */
package com.galvolio.sleep.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galvolio.sleep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义心电图和呼吸波
 */
public class EcgView extends View {
    private Paint bgPaint;
    private Paint linePaint;
    private Paint baselinePaint;
    private Paint baseline2Paint;
    private Paint linePaint2;
    private Paint shadowPaint;
    private Paint shadowPaint2;
    private Context context;
    private int width;
    private int height;
    private Path linePath;
    /**
     * A Handler built with no looper argument binds to the thread that creates the view, normally
     * the main thread, so ticks and their redraw requests run there.
     */
    private Handler mHandler = new Handler();
    private ValueAnimator roomTempValueAnimation;
    private List<Integer> datas = new ArrayList<>();
    private List<Integer> electrocardDatas = new ArrayList<>();
    private PathMeasure mPathMeasure;
    private float[] mCurrentPosition = new float[2];

    /**
     * Right edge of the revealed waves and x of the cursor, in pixels; it starts at 10, goes back
     * to 10 on wrap, and is set to 0 by stopDraw.
     */
    private int startPosition = 10;
    /**
     * Pixels added per 20 ms tick, which is 250 px per second.
     */
    private int speed = 5;
    // 振幅(纵向放大系数)，频率（横向放大系数），初相
    private static float amplifier = 50f, frequency = 2f, phase = 45f;
    /**
     * Parameters of the sine wave; like the cosine set above they are static, so every EcgView
     * reads and overwrites the same values.
     */
    private static float amplifier2 = 50f, frequency2 = 2f, phase2 = 45f;

    public EcgView(Context context) {
        super(context);
        init(context);
    }

    public EcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EcgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Runnable runnable;

    private void init(Context context) {
        this.context = context;
        bgPaint = new Paint();
        baselinePaint = new Paint();
        baselinePaint.setColor(ContextCompat.getColor(context, R.color.color3d4875));
        baselinePaint.setStrokeWidth(8);
        baseline2Paint = new Paint();
        baseline2Paint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        baseline2Paint.setStrokeWidth(10);
        baseline2Paint.setStrokeCap(Paint.Cap.ROUND);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(ContextCompat.getColor(context, R.color.color066cde));
        linePaint.setStrokeWidth(dip2px(context, 2));
        linePaint.setStyle(Paint.Style.STROKE);
        linePath = new Path();
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.color066cde));
        shadowPaint.setStyle(Paint.Style.FILL);
        linePaint2 = new Paint();
        linePaint2.setAntiAlias(true);
        linePaint2.setColor(ContextCompat.getColor(context, R.color.color7297BA));
        linePaint2.setStrokeWidth(dip2px(context, 2));
        linePaint2.setStyle(Paint.Style.STROKE);
        shadowPaint2 = new Paint();
        shadowPaint2.setAntiAlias(true);
        shadowPaint2.setColor(ContextCompat.getColor(context, R.color.color7297BA));
        shadowPaint2.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 设置着色器
        int[] colors = {ContextCompat.getColor(context, R.color.color7188c5),
                ContextCompat.getColor(context, R.color.colorWhite90)};
        float[] positions = {0, 1};
        // The gradient runs from mid-height up to the top, and MIRROR repeats it reversed below
        // the middle, so the background fades toward both the top and bottom edges.
        Shader mShader = new LinearGradient(0, height / 2, 0, 0, colors, positions,
                android.graphics.Shader.TileMode.MIRROR);
        bgPaint.setShader(mShader);
        // The background strip and the baseline start at the cursor, so they cover only the part
        // the waves have not reached yet.
        canvas.drawRect(new Rect(startPosition, 50, width, height - 50), bgPaint);
        canvas.drawLine(startPosition, height / 2, width, height / 2, baselinePaint);
        canvas.drawLine(startPosition, 10, startPosition, height - 10, baseline2Paint);

        int[] colors1 = {ContextCompat.getColor(context, R.color.color066cde),
                ContextCompat.getColor(context, R.color.colorWhite90)};
        int[] colors2 = {ContextCompat.getColor(context, R.color.color7297BA),
                ContextCompat.getColor(context, R.color.colorWhite90)};

        // Caps the amplitude at half the height so a peak stays inside the view; e.g. height 80
        // and amplifier 50 give 40. The field is static, so the cap carries over to later draws
        // and to other instances.
        amplifier = amplifier * 2 > height ? height / 2 : amplifier;
        float y = height / 2;

        // One short segment per pixel column up to the cursor. Segment i runs from x i-5 to i-1
        // between the curve values at i and i+1. Phase in degrees is turned into radians, and
        // frequency counts full periods across the view width, so frequency 2 gives two periods
        // over the width.
        for (int i = 5; i < startPosition; i++) {
/**
 *             canvas.drawLine(源点X坐标， 源点Y坐标， 目的点X坐标，目的点Y坐标，画笔)
 * */
            canvas.drawLine(i - 5f, y - amplifier * (float) Math.cos(phase * 2 * (float) Math.PI / 360 + frequency * 2 * Math.PI * i / width), i - 1, y - amplifier * (float) Math.cos(phase * 2 * (float) Math.PI / 360 + frequency * 2 * Math.PI * (i + 1) / width), linePaint);
            // Fill for the cosine wave: a gradient stroke from the curve point toward the top
            // edge, with a new LinearGradient built for each column. The sine wave below gets the
            // same treatment toward the bottom edge.
            Shader mShader1 = new LinearGradient(0, y - amplifier * (float) Math.cos(phase * 2 * (float) Math.PI / 360 + frequency * 2 * Math.PI * i / width), 0, 0, colors1, null, Shader.TileMode.REPEAT);
            shadowPaint.setShader(mShader1);
            canvas.drawLine(i - 5f, y - amplifier * (float) Math.cos(phase * 2 * (float) Math.PI / 360 + frequency * 2 * Math.PI * i / width), i - 1, 0, shadowPaint);
            canvas.drawLine(i - 5f, y - amplifier2 * (float) Math.sin(phase2 * 2 * (float) Math.PI / 360 + frequency2 * 2 * Math.PI * i / width), i - 1, y - amplifier2 * (float) Math.sin(phase2 * 2 * (float) Math.PI / 360 + frequency2 * 2 * Math.PI * (i + 1) / width), linePaint2);
            Shader mShader2 = new LinearGradient(0, y - amplifier2 * (float) Math.sin(phase2 * 2 * (float) Math.PI / 360 + frequency2 * 2 * Math.PI * i / width), 0, height, colors2, null, Shader.TileMode.REPEAT);
            shadowPaint2.setShader(mShader2);
            canvas.drawLine(i - 5f, y - amplifier2 * (float) Math.sin(phase2 * 2 * (float) Math.PI / 360 + frequency2 * 2 * Math.PI * i / width), i - 1, height, shadowPaint2);
        }
    }


    /**
     * 开始绘制
     */
    public void startDraw() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // Starting at 10, the cursor reaches exactly 200 after 38 ticks, the only tick
                // that appends 80 after the usual 0. The equality test works only because 0, 10
                // and 200 are all multiples of speed 5.
                startPosition += speed;
                electrocardDatas.add(0);
                if (startPosition == 200) {
                    electrocardDatas.add(80);
                }
                // On reaching the width the cursor wraps to 10, the recorded values and the path
                // are cleared, and new parameters are drawn: amplitudes 0 to 99, frequencies 1 to
                // 5 periods, and phases 0 to 59 degrees.
                if (startPosition >= width) {
                    startPosition = 10;
                    electrocardDatas.clear();
                    linePath.reset();
                    amplifier = new Random().nextInt(100);
                    frequency = new Random().nextInt(5) + 1;
                    phase = new Random().nextInt(60);
                    amplifier2 = new Random().nextInt(100);
                    frequency2 = new Random().nextInt(5) + 1;
                    phase2 = new Random().nextInt(60);
                }
                postInvalidate();
                // Reschedules through the field rather than this, so it posts whichever Runnable
                // is stored at that moment; that is the one stopDraw removes.
                mHandler.postDelayed(runnable, 20);
            }
        };
        // The first tick runs as soon as the looper reaches it, and later ticks follow 20 ms
        // apart.
        mHandler.post(runnable);
    }

    /**
     * 停止绘制
     */
    public void stopDraw() {
        // With the cursor at 0 the wave loop in draw has no columns, so the waves disappear on the
        // posted redraw.
        mHandler.removeCallbacks(runnable);
        startPosition = 0;
        electrocardDatas.clear();
        linePath.reset();
        postInvalidate();
    }

    /**
     * Adds 0.5 before truncating so positive values round to the nearest pixel; e.g. 2 dp at
     * density 2.75 gives 5.5 + 0.5 = 6.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
