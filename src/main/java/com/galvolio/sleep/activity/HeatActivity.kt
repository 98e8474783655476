/*
 * Lets the user choose a heating level from 0 to 5 with minus and plus buttons or five direct
 * level buttons, and keeps the choice in index. Every press follows the same three steps: update
 * index, repaint the five-segment bar through onIndexChange, and send the level over BLE through
 * the presenter. The starting level comes from the shared DeviceBean instance's heat value. This
 * screen never reacts to a reply from the device, so the bar shows what was sent, not what was
 * confirmed.
 */
package com.galvolio.sleep.activity

import android.graphics.Color
import android.util.Log
import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_heat.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

/**
 * 加热界面
 */
class HeatActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * The buttons keep this in the range 0 to 5. The starting value from DeviceBean is not clamped
     * here, so a stored value outside that range reaches the bar and the first minus press
     * unchanged.
     */
    private var index = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_heat
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        iv_back.setOnClickListener { finish() }
        index = DeviceBean.getInstance().heat
        onIndexChange(DeviceBean.getInstance().heat)
    }

    override fun initData() {
        btn_reduce.setOnClickListener {
            // At 0 the press still repaints and resends 0 instead of doing nothing, so repeated
            // taps repeat the BLE send.
            if (index > 0) {
                index--
            }
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
        btn_add.setOnClickListener {
            // At the top, for example index 5, the plus press resends 5.
            if (index < 5) {
                index++
            }
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
        // The direct buttons jump straight to a level. Level 0 has no direct button and can only
        // be reached with the minus button.
        level_1.setOnClickListener {
            index = 1
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
        level_2.setOnClickListener {
            index = 2
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
        level_3.setOnClickListener {
            index = 3
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
        level_4.setOnClickListener {
            index = 4
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
        level_5.setOnClickListener {
            index = 5
            onIndexChange(index)
            Log.v("加热", "发送档位：$index")
            presenter.sendHeatingGearByBle(index)
        }
    }

    /**
     * Every segment is cleared first because the when only paints segments and never clears them.
     * Going from 4 to 2, for example, leaves segments 3 and 4 transparent. For 0 or any
     * out-of-range value no branch matches, so all five segments stay clear. The parameter shadows
     * the field of the same name.
     */
    private fun onIndexChange(index: Int) {
        level_1.setNormalColor(Color.TRANSPARENT)
        level_2.setNormalColor(Color.TRANSPARENT)
        level_3.setNormalColor(Color.TRANSPARENT)
        level_4.setNormalColor(Color.TRANSPARENT)
        level_5.setNormalColor(Color.TRANSPARENT)
        when (index) {
            // Each segment always keeps its own fixed colour, so level 3 shows the first three
            // colours of the level-5 gradient rather than a recoloured bar.
            5 -> {
                level_1.setNormalColor(Color.parseColor("#6e6fff"))
                level_2.setNormalColor(Color.parseColor("#8d52be"))
                level_3.setNormalColor(Color.parseColor("#b1347e"))
                level_4.setNormalColor(Color.parseColor("#c31f52"))
                level_5.setNormalColor(Color.parseColor("#d90d28"))
            }
            4 -> {
                level_1.setNormalColor(Color.parseColor("#6e6fff"))
                level_2.setNormalColor(Color.parseColor("#8d52be"))
                level_3.setNormalColor(Color.parseColor("#b1347e"))
                level_4.setNormalColor(Color.parseColor("#c31f52"))
            }
            3 -> {
                level_1.setNormalColor(Color.parseColor("#6e6fff"))
                level_2.setNormalColor(Color.parseColor("#8d52be"))
                level_3.setNormalColor(Color.parseColor("#b1347e"))
            }
            2 -> {
                level_1.setNormalColor(Color.parseColor("#6e6fff"))
                level_2.setNormalColor(Color.parseColor("#8d52be"))
            }
            1 -> {
                level_1.setNormalColor(Color.parseColor("#6e6fff"))
            }
        }
    }
}
