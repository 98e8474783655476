/*
 * Lets the user drag an image inside a RelativeLayout while keeping it within the screen area
 * below the status bar. Each move is applied at once with layout(). On release, the final position
 * is written to the layout params as left and top margins so the next layout pass keeps it. The
 * listener is told when a touch goes down and up. isDrag tells the caller whether the latest move
 * was a real drag rather than a small jitter.
 */
package com.galvolio.sleep.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvolio.sleep.utils.UIUtil;

@SuppressLint("AppCompatCustomView")
public class FreeView extends ImageView {
    // DownX 距离layout 左边界size
    private float downX;
    // DonwY 距离layout 上边界size
    private float downY;
    private int height;
    private int width;
    /**
     * Must be set before the first touch, because onDown and onUp are called on it without a null
     * check.
     */
    private onTouchClickListener mOnTouchClickListener;
    int startX;
    int startY;
    int left;
    int top;
    int right;
    int bottom;
    private int maxWidth;
    private int maxHeight;
    // 悬浮球所处于的各个位置和模式限定值
    private boolean isDrag = false;
    private Context context;
    int[] temp = new int[]{0,0};

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isDrag() {
        return isDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        maxWidth = UIUtil.getMaxWidth(context);
        // Drag limits for the right and bottom edges: the UIUtil sizes, with the status bar height
        // taken off the vertical one.
        maxHeight = UIUtil.getMaxHeight(context) - getStatusBarHeight();
    }
    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the system dimension named status_bar_height for the current device.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still handles press state, but its result is ignored; an enabled view
        // consumes every event by returning true.
        super.onTouchEvent(event);
        if (!isEnabled())
            return false;
        int raw_x = (int) event.getRawX();
        int raw_y = (int) event.getRawY();
        RelativeLayout.LayoutParams layoutParams;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                startX = raw_x;
                startY = raw_y;
                // Touch point inside the view, kept fixed for the whole gesture.
                downX = event.getX();
                downY = event.getY();
                left = getLeft();
                top = getTop();
                temp[0] = (int) event.getX();
                temp[1] = raw_y - getTop();
                mOnTouchClickListener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:

                // Offset of the finger from the touch-down spot inside the view. Because layout
                // moves the view with the finger, adding this offset to getLeft and getTop keeps
                // that spot under the finger.
                float mx = event.getX() - downX;
                float my = event.getY() - downY;
                // Moves of 3 px or less on both axes count as jitter: the view stays put and
                // isDrag is cleared, so isDrag reflects only the latest move event.
                if (Math.abs(mx) > 3 || Math.abs(my) > 3) {
                    // 新起點坐標加上View 左上角在parent上的偏移坐標即為左邊界
                    left = (int) (getLeft() + mx);
                    // 新起點坐標加上View 右上角在parent上的偏移坐標即為右邊界
                    right = left + width;
                    // 新起點坐標加上View 左上角在parent上的偏移坐標即為上邊界
                    top = (int) (getTop() + my);
                    // 新起點坐標加上View 右上角在parent上的偏移坐标即为下边界
                    bottom = top + height;
                    // 不允许拖出边界
                    if (left < 0) {
                        // Clamping shifts the whole box and keeps its size; e.g. width 150 at left
                        // 1000 with maxWidth 1080 gives right 1150, so right becomes 1080 and left
                        // 930.
                        left = 0;
                        right = left + width;
                    } else if (right > maxWidth) {
                        right = maxWidth;
                        left = right - width;
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + height;
                    } else if (bottom > maxHeight) {
                        bottom = maxHeight;
                        top = bottom - height;
                    }
                    // Repositions the view at once without a layout pass; the margins set on
                    // release are what make the position stick.
                    layout(left, top, right, bottom);
                    isDrag = true;
                } else {
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                this.setPressed(false);
                // The parent must be a RelativeLayout or this cast throws. left/top hold the last
                // clamped drag position, or where the view was at the touch-down without a drag.
                layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                layoutParams.setMargins(left, top, 0, 0);
                this.setLayoutParams(layoutParams);
                // Fired after the margins are applied, so the listener sees the view at its final
                // position.
                mOnTouchClickListener.onUp();
                break;
        }
        return true;
    }

    public void setOnTouchClickListener(onTouchClickListener touchClickListener) {
        mOnTouchClickListener = touchClickListener;
    }

    public interface onTouchClickListener {
        void onDown();
        void onUp();
    }
}
