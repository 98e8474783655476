/*
 * Keeps two flags, side and zone, that the four tab clicks set and that both select and the
 * slider's release handler read, so the slider always edits the corner those flags name. initView
 * wires the tabs and shows the stored heights, and initData attaches the slider listener. The
 * summary lines are redrawn from DeviceBean whenever a connected BleEvent arrives, and the bus
 * registration made in initView is dropped in onDestroyView.
 */
package com.galvolio.sleep.fragment

import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.DevicePresenter

import kotlinx.android.synthetic.main.fragment_lifting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.base.BaseMvpFragment
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean

/**
 * Lifting screen for one bed: picks a side (left/right) and a zone (head/foot) and sends the
 * released slider height (0..20) for that corner over BLE. The other three corners are sent
 * again with their stored heights from DeviceBean.
 */
class LiftingFragment : BaseMvpFragment<DevicePresenter>() {

    /**
     * Together with isHead this picks one of four corners; both start true, so the screen opens on
     * the left head.
     */
    private var isLeft = true
    private var isHead = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_lifting
    }

    override fun initView() {
        // Registered while the view exists, so events never reach a destroyed view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        tvLeft.setOnClickListener { isLeft = true; select() }
        tvRight.setOnClickListener { isLeft = false; select() }
        tvHead.setOnClickListener { isHead = true; select() }
        tvFoot.setOnClickListener { isHead = false; select() }
        // Called once here so the tabs and slider match the default corner before any click.
        select()
        showHeights()
    }

    override fun initData() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Only a release sends, so dragging sends nothing. For example, with left foot chosen
            // and a release at 12, this sends (bean.leftHeaderHeight, bean.rightHeaderHeight, 12,
            // bean.rightBottomHeight), in the order left head, right head, left foot, right foot.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val value = seekBar.progress
                val bean = DeviceBean.getInstance()
                presenter.sendLiftingByBle(
                    if (isLeft && isHead) value else bean.leftHeaderHeight,
                    if (!isLeft && isHead) value else bean.rightHeaderHeight,
                    if (isLeft && !isHead) value else bean.leftBottomHeight,
                    if (!isLeft && !isHead) value else bean.rightBottomHeight
                )
            }
        })
    }

    /**
     * Highlights the chosen side and zone and loads the slider with that corner's stored height.
     */
    private fun select() {
        highlight(tvLeft, isLeft)
        highlight(tvRight, !isLeft)
        highlight(tvHead, isHead)
        highlight(tvFoot, !isHead)
        val bean = DeviceBean.getInstance()
        // Setting progress from code does not call onStopTrackingTouch, so switching corners only
        // shows a height and sends nothing.
        seekBar.progress = if (isLeft) {
            if (isHead) bean.leftHeaderHeight else bean.leftBottomHeight
        } else {
            if (isHead) bean.rightHeaderHeight else bean.rightBottomHeight
        }
    }

    private fun highlight(textView: TextView, selected: Boolean) {
        textView.setTextColor(ContextCompat.getColor(requireContext(), if (selected) R.color.colorWhite else R.color.colorWhite50))
    }

    private fun showHeights() {
        val bean = DeviceBean.getInstance()
        leftHeightValue.text = "床头 ${bean.leftHeaderHeight}  床尾 ${bean.leftBottomHeight}"
        rightHeightValue.text = "床头 ${bean.rightHeaderHeight}  床尾 ${bean.rightBottomHeight}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        // Disconnect events are ignored, leaving the last shown heights on screen.
        if (conEvent.isConnect) {
            showHeights()
        }
    }

    override fun onDestroyView() {
        // Paired with the isRegistered check in initView, so a re-created view registers again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
