/*
 * Shows each scanned BLE device's name and a pairing state, reading the connected device from the
 * DeviceBean singleton each time a row is bound.
 */
package com.galvolio.sleep.adapter

import com.galvolio.sleep.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.clj.fastble.data.BleDevice
import zzw.library.bean.DeviceBean

/**
 * 扫描
 */
class ScannerAdapter(layout:Int,data: ArrayList<BleDevice>): BaseQuickAdapter<BleDevice, BaseViewHolder>(layout, data){
    /**
     * The caller picks the layout, so it must contain tv_name and tv_state.
     */
    override fun convert(helper: BaseViewHolder?, item: BleDevice?) {
        helper!!.setText(R.id.tv_name,item!!.name)
        // Rows match the connected device by MAC, so only that device shows as connected.
        if(DeviceBean.getInstance().bleDevice==null)
            helper.setText(R.id.tv_state,mContext.getString(R.string.clickToPair))
         else{
            val bleDevice = DeviceBean.getInstance().bleDevice
            if(bleDevice.mac==item.mac){
                helper.setText(R.id.tv_state,mContext.getString(R.string.connected))
            }else{
                helper.setText(R.id.tv_state,mContext.getString(R.string.clickToPair))
            }
        }
    }

}
