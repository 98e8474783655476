package com.galvolio.sleep.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * 智能充气: the automatic re-inflation timer (hour, minute, week mask, on/off), sent with
 * BleControlCenter.autoInvigorating. Off is sent as week mask 0.
 */
public class InflationActivity extends BaseMvpActivity<DevicePresenter> implements View.OnClickListener {

    private static final String KEY_SWITCH = "KEY_INFLATION_SWITCH";
    private static final String KEY_HOUR = "KEY_INFLATION_HOUR";
    private static final String KEY_MINUTE = "KEY_INFLATION_MINUTE";
    private static final String KEY_WEEK = "KEY_INFLATION_WEEK";
    private static final int DEFAULT_WEEK = 0x0000001f;

    private RelativeLayout container;
    private int weeksByte; // 星期存储，低位开始，从周一开始计算
    private final ArrayList<String> hourList = new ArrayList<>();
    private final ArrayList<String> minuteList = new ArrayList<>();
    private final ArrayList<String> weeksList = new ArrayList<>(); // 星期数据，周一在前
    private String hour;
    private String minute;
    private PopupWindow weeksPop;
    private TextView tvWeeks;

    @Override
    public int getLayoutId() {
        return R.layout.activity_inflation;
    }

    @Override
    protected void initData() {
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        int[] days = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        for (int day : days) {
            weeksList.add(getString(day));
        }
    }

    @Override
    protected void initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        container = findViewById(R.id.container);
        tvWeeks = findViewById(R.id.tv_weeks);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_weeks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出窗口
                showWeekPopMenu();
            }
        });

        SegmentControl scOnOff = findViewById(R.id.sc_on_off);
        scOnOff.setSelectedIndex(PreferenceUtils.getBoolean(KEY_SWITCH, false) ? 0 : 1);
        scOnOff.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int position) {
                // Nothing is sent before a wheel reports a selection; the switch is saved anyway.
                if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
                    int weeks = position == 0 ? PreferenceUtils.getInt(KEY_WEEK, DEFAULT_WEEK) : 0;
                    BleControlCenter.INSTANCE.autoInvigorating(Integer.valueOf(hour), Integer.valueOf(minute), weeks);
                }
                PreferenceUtils.putBoolean(KEY_SWITCH, position == 0);
            }
        });

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.holoBorderColor = Color.TRANSPARENT;
        style.selectedTextColor = ContextCompat.getColor(this, R.color.colorWhite);
        style.textColor = ContextCompat.getColor(this, R.color.colorWhite50);
        style.textSize = 22;
        style.selectedTextZoom = 1.5f;

        // Hours are right-aligned and minutes left-aligned, so the two columns meet in the middle.
        WheelView<String> hourWv = findViewById(R.id.wv_hour);
        setupWheel(hourWv, hourList, Gravity.END | Gravity.CENTER_VERTICAL, style);
        hourWv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                hour = item;
            }
        });
        WheelView<String> minuteWv = findViewById(R.id.wv_minute);
        setupWheel(minuteWv, minuteList, Gravity.START | Gravity.CENTER_VERTICAL, style);
        minuteWv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                minute = item;
            }
        });
        // List index equals value (00..23, 00..59).
        hourWv.setSelection(PreferenceUtils.getInt(KEY_HOUR, 9));
        minuteWv.setSelection(PreferenceUtils.getInt(KEY_MINUTE, 0));

        weeksByte = PreferenceUtils.getInt(KEY_WEEK, DEFAULT_WEEK);
        setWeeksSelect();
    }

    private void setupWheel(WheelView<String> wheel, final ArrayList<String> list, final int gravity,
                            WheelView.WheelViewStyle style) {
        wheel.setLoop(true);
        wheel.setStyle(style);
        wheel.setWheelData(list);
        wheel.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(InflationActivity.this).inflate(R.layout.layout_item_infaltion_time, parent, false);
                    TextView textView = convertView.findViewById(zzw.library.R.id.tv_title);
                    textView.setGravity(gravity);
                    textView.setPadding(10, 0, 10, 0);
                    convertView.setTag(textView);
                }
                ((TextView) convertView.getTag()).setText(list.get(position));
                return convertView;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ok && !TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            int hh = Integer.valueOf(hour);
            int mi = Integer.valueOf(minute);
            // Switch off sends mask 0; the saved mask stays for switching on later.
            int weeks = PreferenceUtils.getBoolean(KEY_SWITCH, false) ? PreferenceUtils.getInt(KEY_WEEK, DEFAULT_WEEK) : 0;
            BleControlCenter.INSTANCE.autoInvigorating(hh, mi, weeks);
            PreferenceUtils.putInt(KEY_HOUR, hh);
            PreferenceUtils.putInt(KEY_MINUTE, mi);
            ToastUtil.showMessage(getResources().getString(R.string.set_success));
        }
    }

    /**
     * Week popup built fresh from the saved mask on every open; its ok saves the mask only.
     */
    private void showWeekPopMenu() {
        if (weeksPop != null) {
            return;
        }
        weeksByte = PreferenceUtils.getInt(KEY_WEEK, DEFAULT_WEEK);
        View pop = LayoutInflater.from(this).inflate(R.layout.layout_weeks, null);
        RecyclerView recyclerView = pop.findViewById(R.id.rv_weeks);
        pop.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weeksPop != null) {
                    weeksPop.dismiss();
                }
                PreferenceUtils.putInt(KEY_WEEK, weeksByte);
                setWeeksSelect();
            }
        });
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
                return new WeeksViewHolder(LayoutInflater.from(InflationActivity.this).inflate(R.layout.item_weeks, parent, false));
            }

            @Override
            public void onBindViewHolder(WeeksViewHolder holder, final int position) {
                holder.tvWeeks.setText(weeksList.get(position));
                // Bit n of weeksByte is weeksList[n]: bit 0 Monday .. bit 6 Sunday.
                holder.cbWeeks.setOnCheckedChangeListener(null);
                holder.cbWeeks.setChecked((weeksByte >> position & 0x01) == 1);
                holder.cbWeeks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        weeksByte = isChecked ? weeksByte | 1 << position : weeksByte & ~(1 << position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        weeksPop = new PopupWindow(pop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        weeksPop.setAnimationStyle(R.style.AnimBottom);
        weeksPop.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        weeksPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                weeksPop = null;
            }
        });
    }

    static class WeeksViewHolder extends RecyclerView.ViewHolder {
        TextView tvWeeks;
        CheckBox cbWeeks;

        WeeksViewHolder(View view) {
            super(view);
            tvWeeks = view.findViewById(R.id.tv_weeek);
            cbWeeks = view.findViewById(R.id.cb_week);
        }
    }

    /**
     * Shows the checked day names, or auto_every when all seven are checked.
     */
    private void setWeeksSelect() {
        String str = "";
        for (int i = 0; i < 7; i++) {
            if ((weeksByte >> i & 0x01) == 1) {
                str += (i == 0 ? "" : " ") + weeksList.get(i);
            }
        }
        if (str.equals(getResources().getString(R.string.total_day))) {
            tvWeeks.setText(getResources().getString(R.string.auto_every));
        } else {
            tvWeeks.setText(str);
        }
    }
}
