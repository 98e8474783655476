/*
 * Lets the user pick a wake-up time on two looping wheels, a set of weekdays and an on/off switch,
 * then sends them to the device through BleControlCenter. Every setting lives in preferences under
 * names built by key(), and the screen reads them back when it starts. The wheels' selection
 * listeners keep hour and minute as two-digit strings. Sending happens only from the OK button or
 * the switch, and only once both strings are set. The weekday mask is edited in a popup of seven
 * checkboxes, one bit per day, and is saved only when that popup's OK is pressed.
 */
package com.galvolio.sleep.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvolio.sleep.R;
import com.galvolio.sleep.ble.BleControlCenter;
import com.galvolio.sleep.presenter.DevicePresenter;
import com.galvolio.sleep.view.SegmentControl;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Locale;

import zzw.library.base.BaseMvpActivity;
import zzw.library.util.PreferenceUtils;
import zzw.library.util.StatusBarUtil;
import zzw.library.util.ToastUtil;

public class AutoAwakenActivity extends BaseMvpActivity<DevicePresenter> implements View.OnClickListener {

    private RelativeLayout container;
    private TextView tv_title;
    private Button okButton;
    private WheelView<String> hourWv;
    private WheelView<String> minuteWv;

    private ImageView ivBack;
    /**
     * A day is selected when its bit is 1, with bits 0 to 6 for Monday to Sunday; the default 0x1f
     * is binary 0011111, which is Monday to Friday.
     */
    private int weeksByte; // 星期存储，低位开始，从周一开始计算

    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;

    /**
     * Both stay null until the matching wheel reports a selection, which is why every send first
     * checks them with TextUtils.isEmpty.
     */
    private String hour;
    private String minute;

    private RelativeLayout llWeeksSel; // 星期选择布局
    private ArrayList<String> weeksList; // 星期数据
    /**
     * Non-null only while a weekday popup exists; the dismiss listener sets it back to null.
     */
    private PopupWindow weeksPop;
    private TextView tvWeeks;
    private SegmentControl scOnOff;

    @Override
    protected void initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        container = findViewById(R.id.container);
        llWeeksSel = findViewById(R.id.ll_weeks);
        tvWeeks = findViewById(R.id.tv_weeks);
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        hourWv = findViewById(R.id.wv_hour);
        minuteWv = findViewById(R.id.wv_minute);
        scOnOff = findViewById(R.id.sc_on_off);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        hourWv.setLoop(true);
        minuteWv.setLoop(true);

        // Index 0 of the segment control means on and 1 means off; a missing SWITCH key counts as
        // off.
        if (PreferenceUtils.getBoolean(key("SWITCH"), false)) {
            scOnOff.setSelectedIndex(0);
        } else {
            scOnOff.setSelectedIndex(1);
        }

        // Writes the shown state straight back, so after this the SWITCH key is always present and
        // matches the control.
        if (scOnOff.getSelectedIndex() == 0) {
            PreferenceUtils.putBoolean(key("SWITCH"), true);
        } else {
            PreferenceUtils.putBoolean(key("SWITCH"), false);
        }

        scOnOff.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int position) {
                // Without a chosen time nothing is sent, but the switch state below is still
                // stored.
                if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
                    // Wheel items are zero-padded, so "09" parses to 9.
                    int hh = Integer.valueOf(hour);
                    int mi = Integer.valueOf(minute);
                    switch (position) {
                        case 0:
                            // On: send the saved week mask.
                            weeksByte = PreferenceUtils.getInt(key("WEEK"), 0x0000001f);
                            sendTimer(hh, mi, weeksByte);
                            break;
                        case 1:
                            // Off is sent as the same time with the day mask 0.
                            sendTimer(hh, mi, 0);
                            break;
                    }
                }
                PreferenceUtils.putBoolean(key("SWITCH"), position == 0 ? true : false);
            }
        });

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.holoBorderColor = Color.TRANSPARENT;
        style.selectedTextColor = ContextCompat.getColor(this, R.color.colorWhite);
        style.textColor = ContextCompat.getColor(this, R.color.colorWhite50);
        style.textSize = 22;
        style.selectedTextZoom = 1.5f;

        hourWv.setStyle(style);
        minuteWv.setStyle(style);

        // Uses the lists built in initData; the adapter reads hourList by position, so position n
        // shows hour n.
        hourWv.setWheelData(hourList);
        hourWv.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {

                // Reuses the holder stored as the row's tag when the wheel hands back a recycled
                // view, so the layout is inflated only for new rows.
                DaysViewHolder holder;
                if (convertView == null) {
                    holder = new DaysViewHolder();
                    convertView = LayoutInflater.from(AutoAwakenActivity.this).inflate(R.layout.layout_item_infaltion_time, parent, false);
                    holder.textView = convertView.findViewById(zzw.library.R.id.tv_title);
                    holder.textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    holder.textView.setPadding(10, 0, 10, 0);
                    convertView.setTag(holder);
                } else {
                    holder = (DaysViewHolder) convertView.getTag();
                }
                holder.textView.setText(hourList.get(position));
                return convertView;
            }
        });
        hourWv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                hour = item;
            }
        });

        minuteWv.setWheelData(minuteList);
        minuteWv.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {

                DaysViewHolder holder;
                if (convertView == null) {
                    holder = new DaysViewHolder();
                    convertView = LayoutInflater.from(AutoAwakenActivity.this).inflate(R.layout.layout_item_infaltion_time, parent, false);
                    holder.textView = convertView.findViewById(zzw.library.R.id.tv_title);
                    holder.textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder.textView.setPadding(10, 0, 10, 0);
                    convertView.setTag(holder);
                } else {
                    holder = (DaysViewHolder) convertView.getTag();
                }
                holder.textView.setText(minuteList.get(position));
                return convertView;
            }
        });
        minuteWv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                minute = item;
            }
        });

        // List index and value are equal, so the stored number doubles as the wheel position: a
        // saved 7 selects index 7, "07". Missing keys give 09:00.
        int h = PreferenceUtils.getInt(key("HOUR"), 9);
        int m = PreferenceUtils.getInt(key("MINUTE"), 0);
        hourWv.setSelection(h);
        minuteWv.setSelection(m);

        // Loads the saved mask before setWeeksSelect so the label shows it; for example, the
        // default 0x1f lists Monday to Friday.
        weeksByte = PreferenceUtils.getInt(key("WEEK"), 0x0000001f);
        setWeeksSelect();
        llWeeksSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出窗口
                showWeekPopMenu();
            }
        });
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void initData() {
        //定义一个数据源
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        weeksList = new ArrayList<>();
        // Formatted with %02d so each entry has two digits; onClick and the switch listener parse
        // these back with Integer.valueOf.
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }

        // Names are added in order from Monday to Sunday, so list index i matches bit i of
        // weeksByte.
        for (int i = 0; i < 7; i++) {
            String str = "";
            switch (i + 1) {
                case 1:
                    str = getResources().getString(R.string.monday);
                    break;
                case 2:
                    str = getResources().getString(R.string.tuesday);
                    break;
                case 3:
                    str = getResources().getString(R.string.wednesday);
                    break;
                case 4:
                    str = getResources().getString(R.string.thursday);
                    break;
                case 5:
                    str = getResources().getString(R.string.friday);
                    break;
                case 6:
                    str = getResources().getString(R.string.saturday);
                    break;
                case 7:
                    str = getResources().getString(R.string.sunday);
                    break;
            }
            weeksList.add(str);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_inflation;
    }

    /**
     * The preference key of one timer setting (SWITCH, HOUR, MINUTE, WEEK). InflationActivity
     * keeps its own.
     */
    protected String key(String name) {
        // For example, key("WEEK") gives "KEY_AWAKEN_WEEK". Every preference read and write in
        // this class goes through here, so a subclass that overrides it moves all four settings at
        // once.
        return "KEY_AWAKEN_" + name;
    }

    /**
     * Sends the timer. The same time, mask and 20 go into both halves of the wake-up call.
     */
    protected void sendTimer(int hh, int mi, int weeks) {
        BleControlCenter.INSTANCE.setAutoAwaken(hh, mi, weeks, 20, hh, mi, weeks, 20);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ok:
                // Does nothing until both wheels have reported a value.
                if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
                    int hh = Integer.valueOf(hour);
                    int mi = Integer.valueOf(minute);
                    // With the switch off, the mask stays 0, so the device gets the time with no
                    // days. With it on, the saved mask or the Monday-to-Friday default is used.
                    int weeks = 0;
                    boolean isOpen = PreferenceUtils.getBoolean(key("SWITCH"),false);
                    if(isOpen) {
                        weeks = PreferenceUtils.getInt(key("WEEK"), 0x0000001f);
                    }
                    sendTimer(hh, mi, weeks);
                    // Hour and minute are saved only here, after the send, so turning the wheels
                    // without pressing OK leaves the stored time unchanged. WEEK is not written
                    // here; only the popup's OK saves it.
                    PreferenceUtils.putInt(key("HOUR"), hh);
                    PreferenceUtils.putInt(key("MINUTE"), mi);
                    ToastUtil.showMessage(getResources().getString(R.string.set_success));
                }
                break;
        }
    }

    private void showWeekPopMenu() {
        // Reloads the saved mask each time, which drops checkbox changes from a popup that was
        // closed with Cancel.
        weeksByte = PreferenceUtils.getInt(key("WEEK"), 0x0000001f);
        // The popup is built and shown only when none exists; onDismiss clears weeksPop, so each
        // opening builds a fresh one.
        if (weeksPop == null) {
            View pop = LayoutInflater.from(this).inflate(R.layout.layout_weeks, null);
            RecyclerView recyclerView = pop.findViewById(R.id.rv_weeks);
            pop.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox listeners have already updated weeksByte in place, so this
                    // stores their result and refreshes the label.
                    if (weeksPop != null) {
                        weeksPop.dismiss();
                    }
                    PreferenceUtils.putInt(key("WEEK"), weeksByte);
                    setWeeksSelect();

                }
            });
            // Cancel only dismisses, leaving WEEK in preferences unchanged.
            pop.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weeksPop != null) {
                        weeksPop.dismiss();
                    }
                }
            });
            recyclerView.setAdapter(new RecyclerView.Adapter<WeeksViewHolder>() {
                @Override
                public WeeksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(AutoAwakenActivity.this).inflate(R.layout.item_weeks, parent, false);
                    return new WeeksViewHolder(view);
                }

                @Override
                public void onBindViewHolder(WeeksViewHolder holder, final int position) {
                    holder.tvWeeks.setText(weeksList.get(position));
                    // Tests the bit at this position: with 0x1f, position 5 (Saturday) gives 0x1f
                    // >> 5 & 1 = 0, so its box starts unchecked.
                    boolean isChecked = (weeksByte >> position & 0x01) == 1 ? true : false;
                    holder.cbWeeks.setChecked(isChecked);
                    holder.cbWeeks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Sets or clears only this row's bit; checking Sunday (position 6)
                                // on 0x1f gives 0x5f.
                                weeksByte = weeksByte | 1 << position;
                            } else {
                                weeksByte = weeksByte & ~(1 << position);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    // Fixed at seven rows, matching weeksList and bits 0 to 6.
                    return 7;
                }
            });
            // The last argument makes the popup focusable, so it takes touch and key input while
            // it is shown.
            weeksPop = new PopupWindow(pop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            weeksPop.setAnimationStyle(R.style.AnimBottom);
            weeksPop.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //添加pop窗口关闭事件
            weeksPop.setOnDismissListener(new poponDismissListener());
        }

    }

    /**
     * Clearing the field here lets showWeekPopMenu build a new popup the next time it is called.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            weeksPop = null;
        }
    }

    class WeeksViewHolder extends RecyclerView.ViewHolder {
        TextView tvWeeks;
        CheckBox cbWeeks;

        WeeksViewHolder(View view) {
            super(view);
            tvWeeks = view.findViewById(R.id.tv_weeek);
            cbWeeks = view.findViewById(R.id.cb_week);
        }
    }

    /**
     * Joins the names of the set bits, starting with Monday. Every day after Monday is prefixed
     * with a space, so 0x06 gives the tuesday and wednesday strings with a leading space, and a
     * mask of 0 gives an empty label.
     */
    private void setWeeksSelect() {
        String str = "";
        for (int i = 0; i < 7; i++) {
            boolean isChecked = (weeksByte >> i & 0x01) == 1 ? true : false;
            if (isChecked) {
                switch (i) {
                    case 0:
                        str += getString(R.string.monday);
                        break;
                    case 1:
                        str += " " + getString(R.string.tuesday);
                        break;
                    case 2:
                        str += " " + getString(R.string.wednesday);
                        break;
                    case 3:
                        str += " " + getString(R.string.thursday);
                        break;
                    case 4:
                        str += " " + getString(R.string.friday);
                        break;
                    case 5:
                        str += " " + getString(R.string.saturday);
                        break;
                    case 6:
                        str += " " + getString(R.string.sunday);
                        break;
                }
            }
        }
        // When the joined text equals the total_day string, the auto_every string is shown
        // instead.
        if (str.equals(getResources().getString(R.string.total_day))) {
            tvWeeks.setText(getResources().getString(R.string.auto_every));
        } else {
            tvWeeks.setText(str);
        }
    }

    /**
     * Caches the row's text view in the view tag, so recycled wheel rows skip findViewById.
     */
    private static class DaysViewHolder {

        private TextView textView;
    }

}
