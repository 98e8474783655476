package com.galvolio.sleep.activity;

import com.galvolio.sleep.ble.BleControlCenter;

/**
 * 智能充气: the automatic re-inflation timer (hour, minute, week mask, on/off). It is the wake-up
 * timer screen with its own preference keys, sent with BleControlCenter.autoInvigorating. Off is
 * sent as week mask 0.
 */
public class InflationActivity extends AutoAwakenActivity {

    @Override
    protected String key(String name) {
        return "KEY_INFLATION_" + name;
    }

    @Override
    protected void sendTimer(int hh, int mi, int weeks) {
        BleControlCenter.INSTANCE.autoInvigorating(hh, mi, weeks);
    }
}
