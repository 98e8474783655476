/*
 * Stand-in for the WheelView library (not served here): a small vertical picker. It shows three
 * rows with the selected one in the middle; dragging moves the selection row by row, a tap on an
 * upper or lower row selects it, and setSelection/getCurrentPosition set and read it.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ViewGroup {

    /**
     * Here the wheel always shows three rows, while the library's WheelView takes its visible row
     * count from setWheelSize.
     */
    private static final int ROWS = 3;
    // Two spare rows, one above and one below, fill the edges while dragging.
    private final View[] rows = new View[ROWS + 2];
    private final int touchSlop;

    private List<T> data;
    private BaseWheelAdapter<T> adapter;
    private WheelViewStyle style;
    private OnWheelItemSelectedListener<T> listener;
    private boolean loop;
    private int current;
    private int offset;
    private int itemHeight;
    private float lastY;
    private float downY;
    private int downCurrent;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        bindRows();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        bindRows();
    }

    public void setWheelData(List<T> data) {
        this.data = data;
        current = Math.max(0, Math.min(current, size() - 1));
        bindRows();
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int s = 0; s < rows.length; s++) {
            rows[s] = null;
        }
        bindRows();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** Selects a data position and reports it to the listener. */
    public void setSelection(int position) {
        if (size() == 0) {
            return;
        }
        current = Math.max(0, Math.min(position, size() - 1));
        offset = 0;
        bindRows();
        fireSelected();
    }

    public int getCurrentPosition() {
        return current;
    }

    private int size() {
        return data == null ? 0 : data.size();
    }

    /** Data position shown k rows below the selected one, or -1 past either end without loop. */
    private int dataIndex(int k) {
        int n = size();
        int p = current + k;
        if (loop) {
            return ((p % n) + n) % n;
        }
        return p >= 0 && p < n ? p : -1;
    }

    private void bindRows() {
        if (adapter == null) {
            return;
        }
        for (int s = 0; s < rows.length; s++) {
            int k = s - rows.length / 2;
            int i = size() == 0 ? -1 : dataIndex(k);
            View old = rows[s];
            if (i < 0) {
                if (old != null) {
                    old.setVisibility(INVISIBLE);
                }
                continue;
            }
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    removeView(old);
                }
                addView(view);
                rows[s] = view;
            }
            view.setVisibility(VISIBLE);
            applyStyle(view, k == 0);
        }
        requestLayout();
        invalidate();
    }

    private void applyStyle(View view, boolean selected) {
        TextView text = findText(view);
        if (style == null || text == null) {
            return;
        }
        text.setTextColor(selected ? style.selectedTextColor : style.textColor);
        if (style.textSize > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    selected ? style.textSize * style.selectedTextZoom : style.textSize);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private void fireSelected() {
        if (listener != null && size() > 0) {
            listener.onItemSelected(current, data.get(current));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        itemHeight = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View row : rows) {
            if (row != null) {
                measureChild(row, widthMeasureSpec, unspecified);
                maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
                itemHeight = Math.max(itemHeight, row.getMeasuredHeight());
            }
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight * ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every row gets the full inner width and the height of the tallest row.
        int rowWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int rowHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        for (View row : rows) {
            if (row != null) {
                row.measure(rowWidth, rowHeight);
            }
        }
    }

    private int centerTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = centerTop() + offset;
        for (int s = 0; s < rows.length; s++) {
            View row = rows[s];
            if (row != null) {
                int y = top + (s - rows.length / 2) * itemHeight;
                row.layout(getPaddingLeft(), y, getPaddingLeft() + row.getMeasuredWidth(), y + itemHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (size() == 0 || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                downCurrent = current;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += (int) (event.getY() - lastY);
                lastY = event.getY();
                // A row dragged past half its height into the middle becomes the selected one.
                while (offset > itemHeight / 2 && dataIndex(-1) >= 0) {
                    current = dataIndex(-1);
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && dataIndex(1) >= 0) {
                    current = dataIndex(1);
                    offset += itemHeight;
                }
                bindRows();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    // A tap on the row above or below the middle selects that row.
                    int k = (int) Math.floor((event.getY() - centerTop()) / itemHeight);
                    if (dataIndex(k) >= 0) {
                        current = dataIndex(k);
                    }
                }
                offset = 0;
                bindRows();
                if (current != downCurrent) {
                    fireSelected();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        /** Set by the app (transparent); no border is drawn. */
        public int holoBorderColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        /** In sp; 0 keeps the row's own size. */
        public int textSize;
        public float selectedTextZoom = 1f;
    }
}
