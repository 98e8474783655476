/*
 * Lets the user pick one of four options: left or right, start or end. Each button highlights its
 * own label and status marker, dims the other three, and sends one Bluetooth command through the
 * presenter. The activity registers with EventBus when its layout is requested and unregisters on
 * finish or destroy. In between, it receives BleEvent updates. A connected event shows the current
 * left and right waist pressure from the DeviceBean singleton, and a disconnect clears the stored
 * device.
 */
package com.galvolio.sleep.activity

import android.view.View
import androidx.core.content.ContextCompat
import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_tow_control.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

class TowControlActivity : BaseMvpActivity<DevicePresenter>() {
    override fun getLayoutId(): Int {
        // EventBus throws if the same subscriber registers twice, so registration is guarded by
        // the isRegistered check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return R.layout.activity_tow_control
    }

    override fun initData() {
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener{
            finish()
        }
        // All four handlers follow one pattern: the chosen label turns white with its marker
        // visible, and the other three turn half-white with their markers gone. Left start sends
        // 20 in the third argument and left end sends 10 there. The right buttons put the same
        // values in the fourth argument, with the other arguments zero.
        leftTowStart.setOnClickListener {
            tvLeft.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            leftTowStartStatus.visibility = View.VISIBLE
            tvLeftEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            leftTowEndStatus.visibility = View.GONE
            tvRight.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            rightTowStartStatus.visibility = View.GONE
            tvRightEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            rightTowEndStatus.visibility = View.GONE
            presenter.sendHardnessByBle(0,0,20,0)
        }
        leftTowEnd.setOnClickListener {
            tvLeftEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            leftTowEndStatus.visibility = View.VISIBLE
            tvLeft.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            leftTowStartStatus.visibility = View.GONE
            tvRight.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            rightTowStartStatus.visibility = View.GONE
            tvRightEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            rightTowEndStatus.visibility = View.GONE
            presenter.sendHardnessByBle(0,0,10,0)
        }
        rightTowStart.setOnClickListener {
            tvRight.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            rightTowStartStatus.visibility = View.VISIBLE
            tvLeft.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            leftTowStartStatus.visibility = View.GONE
            tvLeftEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            leftTowEndStatus.visibility = View.GONE
            tvRightEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            rightTowEndStatus.visibility = View.GONE

            presenter.sendHardnessByBle(0,0,0,20)
        }
        rightTowEnd.setOnClickListener {
            tvRightEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            rightTowEndStatus.visibility = View.VISIBLE
            tvRight.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            rightTowStartStatus.visibility = View.GONE
            tvLeftEnd.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            leftTowEndStatus.visibility = View.GONE
            tvLeft.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            leftTowStartStatus.visibility = View.GONE

            presenter.sendHardnessByBle(0,0,0,10)
        }
        // backHardness closes the screen the same way iv_back does, so both paths pass through the
        // overridden finish.
        backHardness.setOnClickListener {
            finish()
        }
    }
    override fun finish() {
        // The isRegistered check lets finish and onDestroy both run without unregistering twice.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.finish()
    }

    /**
     * A screen destroyed without finish (a configuration change) unregisters here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * MAIN mode delivers events on the UI thread, so the pressure labels can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            leftHardnessValue.text=DeviceBean.getInstance().leftWaistNowPressure.toString()
            rightHardnessValue.text=DeviceBean.getInstance().rightWaistNowPressure.toString()

        } else {
            // On a disconnect the shared singleton's device reference is cleared and the displayed
            // values are left as they were.
            DeviceBean.getInstance().bleDevice = null
        }
    }

}
