/*
 * Stand-in for the WheelView library (not served here): the row adapter; the app's bindView
 * builds or rebinds the view of one data position, as a list adapter's getView does.
 */
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseWheelAdapter<T> {

    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    /** Called by WheelView for each row it shows. */
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
}
