/*
 * Lets the user pick a bed side (left or right) and a zone (head or waist), set that zone's
 * hardness with a seek bar, and send all four hardness values over BLE through the presenter. On
 * release the value is rounded to a multiple of 5 and one of six indicator images starts blinking,
 * driven by MyHandler through the shared fields times, isShow, duration and delayTime. The
 * selection flags pick both the blink index and which stored value the seek bar shows. bedType
 * comes from the saved device name in onResume and changes the bed image, the visible panels and
 * what a BLE event writes into the two value labels. getLayoutId registers for events and creates
 * the handler, and onDestroyView undoes both, so the handler and subscription live only as long as
 * the view.
 */
package com.galvolio.sleep.fragment

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.galvolio.sleep.R
import com.galvolio.sleep.activity.TowControlActivity
import com.galvolio.sleep.ble.BleControlCenter
import com.galvolio.sleep.presenter.DevicePresenter

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.base.BaseMvpFragment
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.PreferenceUtils

/**
 * Keeps the current side and zone selection as two independent flags, so four combinations map
 * onto the four pressure fields of DeviceBean.
 */
class HardnessFragment : BaseMvpFragment<DevicePresenter>() {

    /**
     * True while the left tab is selected. initView ends by clicking the left tab, so a fresh view
     * always starts on the left.
     */
    private var isLeft = true
    /**
     * Created in getLayoutId and used with !! in onStopTrackingTouch and the blink runnables, so
     * it must exist before the seek bar can be released.
     */
    private var mHandler: MyHandler? = null
    /**
     * True for the head zone, false for the waist zone. No listener sets it during initView, so a
     * new view starts on head through the field default.
     */
    private var isHead = true

    /**
     * Stays "01" until onResume finds a saved device name. "02" and "03" change the layout, the
     * blink indexes and how the value labels are filled.
     */
    private var bedType = "01"


    /**
     * Handler() with no Looper argument binds to the Looper of the thread that builds it. That is
     * the thread running getLayoutId, so messages and posted runnables run where the views can be
     * touched.
     */
    class MyHandler
    (fragment: HardnessFragment) : Handler() {
        // Nullable only in its type; init always sets it before any message can arrive.
        private var mFragment: WeakReference<HardnessFragment>? = null


        init {
            //使用弱引用，不影响系统对Fragment的回收，防止内存泄漏
            mFragment = WeakReference<HardnessFragment>(fragment)
        }


        override fun handleMessage(msg: Message) {
            // The fragment must still be alive and hold its view when any message arrives, since
            // every case dereferences it with !! and requireView; onDestroyView clears this
            // handler's messages and blink runnables.
            super.handleMessage(msg)
            // what -1 ends a blink, and 0 to 5 toggle the image hardness0 to hardness5. Worked
            // trace with times = 10: the first message shows the image, and each 500 ms tick
            // re-sends the index and lowers times. The tenth tick brings times to 0, so its own
            // message is removed. That gives 10 toggles, ending hidden, over about 5 seconds, and
            // then -1 runs.
            when (msg.what) {
                -1 -> {
                    // All six images are hidden, not just the blinking one, so an image left
                    // visible by an interrupted blink is cleared too.
                    mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness0).visibility = View.GONE
                    mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness1).visibility = View.GONE
                    mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness2).visibility = View.GONE
                    mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness3).visibility = View.GONE
                    mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness4).visibility = View.GONE
                    mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness5).visibility = View.GONE
                    // Resets the countdown so the next blink gets its full run. Without it times
                    // would stay at 0 and keep going negative, and the next blink would never
                    // reach 0 again.
                    mFragment!!.get()!!.times = mFragment!!.get()!!.duration
                }
                0 -> {
                    // isShow is one flag shared by all six indexes. A blink started while another
                    // runs continues from the other's state instead of always starting visible.
                    if (!mFragment!!.get()!!.isShow) {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness0).visibility = View.VISIBLE
                        mFragment!!.get()!!.isShow = true
                    } else {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness0).visibility = View.GONE
                        mFragment!!.get()!!.isShow = false
                    }
                    // Each tick re-sends the same what after delayTime, keeping the blink going
                    // until times reaches 0. The tick is posted on this handler, so clearing it
                    // drops the tick too.
                    val runnable = object : Runnable {
                        override fun run() {
                            mFragment!!.get()!!.mHandler!!.sendEmptyMessage(0)
                            mFragment!!.get()!!.times = mFragment!!.get()!!.times - 1
                            // The message sent on the line above is still queued, because this
                            // runnable runs on the handler's own thread. Clearing here removes it
                            // before it toggles the image again. If the send came after this
                            // check, the last tick would toggle once more after the -1.
                            if (mFragment!!.get()!!.times == 0) {
                                mFragment!!.get()!!.mHandler!!.removeCallbacksAndMessages(null)
                                mFragment!!.get()!!.mHandler!!.sendEmptyMessage(-1)
                            }
                        }
                    }
                    // postDelayed is this Handler's own method, which is why
                    // removeCallbacksAndMessages(null) on the same handler also drops this
                    // runnable.
                    postDelayed(runnable, mFragment!!.get()!!.delayTime)
                }
                // Cases 1 to 5 repeat case 0 for their own image. Each runnable re-sends its own
                // index, so a change to the blink logic has to be made in all six cases.
                1 -> {
                    if (!mFragment!!.get()!!.isShow) {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness1).visibility = View.VISIBLE
                        mFragment!!.get()!!.isShow = true
                    } else {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness1).visibility = View.GONE
                        mFragment!!.get()!!.isShow = false
                    }
                    val runnable = object : Runnable {
                        override fun run() {
                            // Re-sends 1, not 0, so the blink keeps toggling hardness1 for the
                            // rest of its run.
                            mFragment!!.get()!!.mHandler!!.sendEmptyMessage(1)
                            mFragment!!.get()!!.times = mFragment!!.get()!!.times - 1
                            if (mFragment!!.get()!!.times == 0) {
                                mFragment!!.get()!!.mHandler!!.removeCallbacksAndMessages(null)
                                mFragment!!.get()!!.mHandler!!.sendEmptyMessage(-1)
                            }
                        }
                    }
                    postDelayed(runnable, mFragment!!.get()!!.delayTime)
                }
                2 -> {
                    if (!mFragment!!.get()!!.isShow) {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness2).visibility = View.VISIBLE
                        mFragment!!.get()!!.isShow = true
                    } else {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness2).visibility = View.GONE
                        mFragment!!.get()!!.isShow = false
                    }
                    val runnable = object : Runnable {
                        override fun run() {
                            mFragment!!.get()!!.mHandler!!.sendEmptyMessage(2)
                            mFragment!!.get()!!.times = mFragment!!.get()!!.times - 1
                            if (mFragment!!.get()!!.times == 0) {
                                mFragment!!.get()!!.mHandler!!.removeCallbacksAndMessages(null)
                                mFragment!!.get()!!.mHandler!!.sendEmptyMessage(-1)
                            }
                        }
                    }
                    postDelayed(runnable, mFragment!!.get()!!.delayTime)
                }
                3 -> {
                    if (!mFragment!!.get()!!.isShow) {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness3).visibility = View.VISIBLE
                        mFragment!!.get()!!.isShow = true
                    } else {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness3).visibility = View.GONE
                        mFragment!!.get()!!.isShow = false
                    }
                    val runnable = object : Runnable {
                        override fun run() {
                            mFragment!!.get()!!.mHandler!!.sendEmptyMessage(3)
                            mFragment!!.get()!!.times = mFragment!!.get()!!.times - 1
                            if (mFragment!!.get()!!.times == 0) {
                                mFragment!!.get()!!.mHandler!!.removeCallbacksAndMessages(null)
                                mFragment!!.get()!!.mHandler!!.sendEmptyMessage(-1)
                            }
                        }
                    }
                    postDelayed(runnable, mFragment!!.get()!!.delayTime)
                }
                4 -> {
                    if (!mFragment!!.get()!!.isShow) {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness4).visibility = View.VISIBLE
                        mFragment!!.get()!!.isShow = true
                    } else {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness4).visibility = View.GONE
                        mFragment!!.get()!!.isShow = false
                    }
                    val runnable = object : Runnable {
                        override fun run() {
                            mFragment!!.get()!!.mHandler!!.sendEmptyMessage(4)
                            mFragment!!.get()!!.times = mFragment!!.get()!!.times - 1
                            if (mFragment!!.get()!!.times == 0) {
                                mFragment!!.get()!!.mHandler!!.removeCallbacksAndMessages(null)
                                mFragment!!.get()!!.mHandler!!.sendEmptyMessage(-1)
                            }
                        }
                    }
                    postDelayed(runnable, mFragment!!.get()!!.delayTime)
                }
                5 -> {
                    if (!mFragment!!.get()!!.isShow) {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness5).visibility = View.VISIBLE
                        mFragment!!.get()!!.isShow = true
                    } else {
                        mFragment!!.get()!!.requireView().findViewById<ImageView>(R.id.hardness5).visibility = View.GONE
                        mFragment!!.get()!!.isShow = false
                    }
                    val runnable = object : Runnable {
                        override fun run() {
                            mFragment!!.get()!!.mHandler!!.sendEmptyMessage(5)
                            mFragment!!.get()!!.times = mFragment!!.get()!!.times - 1
                            if (mFragment!!.get()!!.times == 0) {
                                mFragment!!.get()!!.mHandler!!.removeCallbacksAndMessages(null)
                                mFragment!!.get()!!.mHandler!!.sendEmptyMessage(-1)
                            }
                        }
                    }
                    postDelayed(runnable, mFragment!!.get()!!.delayTime)
                }
            }
        }
    }


    /**
     * Ticks left in the running blink. It is shared by all indexes, so two overlapping blinks both
     * lower it and end together sooner.
     */
    private var times = 10

    /**
     * Current toggle state of whichever image is blinking. False means the next message makes its
     * image visible.
     */
    private var isShow = false

    /**
     * Ticks per blink. At delayTime 500 ms, 10 ticks last about 5 seconds.
     */
    private val duration = 10

    /**
     * Milliseconds between blink ticks.
     */
    private val delayTime = 500L

    /**
     * Does setup beyond returning the layout. The isRegistered check guards against registering
     * twice on a repeat call, which EventBus rejects with an exception. Each call replaces
     * mHandler with a new handler bound to this fragment.
     */
    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mHandler = MyHandler(this)
        return R.layout.fragment_hardness
    }

    /**
     * Each tab listener recolors its label and indicator, flips one flag, then loads the stored
     * target for the new flag combined with the other, unchanged flag.
     */
    override fun initView() {
        requireView().findViewById<ConstraintLayout>(R.id.ll_Left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<TextView>(R.id.tvLeft).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<View>(R.id.viewLeft).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRight).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite50))
                requireView().findViewById<View>(R.id.viewRight).visibility = View.GONE
                isLeft = true
                // Example: choosing left while the waist is selected loads leftWaistPressure.
                // Choosing right while the head is selected loads rightPressure.
                if (isHead) {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().leftPressure
                } else {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().leftWaistPressure
                }
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.ll_Right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<TextView>(R.id.tvRight).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<View>(R.id.viewRight).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvLeft).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite50))
                requireView().findViewById<View>(R.id.viewLeft).visibility = View.GONE
                isLeft = false
                if (isHead) {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().rightPressure
                } else {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().rightWaistPressure
                }
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.ll_head).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<TextView>(R.id.tvHead).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<View>(R.id.viewHead).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvWaist).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite50))
                requireView().findViewById<View>(R.id.viewWaist).visibility = View.GONE
                isHead = true
                if (isLeft) {
                    // The head tab keeps the current side and loads that side's head value. The
                    // waist tab does the same with the waist values.
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().leftPressure
                } else {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().rightPressure
                }
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.ll_Waist).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<TextView>(R.id.tvWaist).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<View>(R.id.viewWaist).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvHead).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite50))
                requireView().findViewById<View>(R.id.viewHead).visibility = View.GONE
                isHead = false
                if (isLeft) {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().leftWaistPressure
                } else {
                    requireView().findViewById<SeekBar>(R.id.seekBar).progress = DeviceBean.getInstance().rightWaistPressure
                }
            }
        })
        // Opens TowControlActivity. onResume makes cl_3 visible only when bedType is "03".
        requireView().findViewById<ConstraintLayout>(R.id.cl_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, TowControlActivity::class.java)
                startActivity(intent)
            }
        })
        // callOnClick runs the left listener directly, so the labels, isLeft and the seek bar all
        // start in the left-head state with leftPressure loaded.
        requireView().findViewById<ConstraintLayout>(R.id.ll_Left).callOnClick()
    }

    /**
     * Only onStopTrackingTouch acts, so a drag sends one command when the finger lifts, not one
     * per progress step.
     */
    override fun initData() {
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                //value最后设置的值，取整到5的倍数
                var value = seekBar.progress
                // yushu is an Int compared with 2.5, so remainders 3 and 4 round up and 0 to 2
                // round down. Example: 47 gives 45 and 48 gives 50.
                val yushu = value % 5
                value = if (yushu > 2.5) value + 5 - yushu else value - yushu
                Log.v("软硬控制", "发送软硬度：$value")
                // Starts from the four stored values so only the selected zone gets the new value
                // and the other three are sent unchanged.
                var leftTopHard = DeviceBean.getInstance().leftPressure
                var rightTopHard = DeviceBean.getInstance().rightPressure
                var leftBottomHard = DeviceBean.getInstance().leftWaistPressure
                var rightBottomHard = DeviceBean.getInstance().rightWaistPressure
                // Blink index chosen here: left head is 0 ("02" uses 2), left waist is 4, right
                // head is 1 ("02" uses 3), right waist is 5.
                if (isLeft) {
                    if (isHead) {
                        if (bedType == "02") {
                            mHandler!!.sendEmptyMessage(2)
                        } else {
                            mHandler!!.sendEmptyMessage(0)
                        }
                        leftTopHard = value
                    } else {
                        mHandler!!.sendEmptyMessage(4)
                        leftBottomHard = value
                    }
                } else {
                    if (isHead) {
                        if (bedType == "02") {
                            mHandler!!.sendEmptyMessage(3)
                        } else {
                            mHandler!!.sendEmptyMessage(1)
                        }
                        rightTopHard = value
                    } else {
                        mHandler!!.sendEmptyMessage(5)
                        rightBottomHard = value
                    }
                }
                // All four values go out in one call, whichever zone changed.
                sendCmd(leftTopHard, rightTopHard, leftBottomHard, rightBottomHard)
            }
        })
    }

    /**
     * 软硬度控制
     */
    private fun sendCmd(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int) {

        // presenter comes from BaseMvpFragment. The four arguments keep the order left top, right
        // top, left bottom, right bottom.
        presenter.sendHardnessByBle(leftTop, rightTop, leftBottom, rightBottom)
    }


    /**
     * Delivered on the main thread and calls requireView, so it relies on onDestroyView
     * unregistering before the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            // For "01" and "02" the labels always show the current left and right values, whatever
            // tab is selected.
            if (bedType == "01" || bedType == "02") {
                requireView().findViewById<TextView>(R.id.leftHardnessValue).text = DeviceBean.getInstance().leftNowPressure.toString()
                requireView().findViewById<TextView>(R.id.rightHardnessValue).text = DeviceBean.getInstance().rightNowPressure.toString()
            }
            // For "03" the labels follow the selection. Left head shows leftNow and rightNow, and
            // left waist shows leftNow and leftWaistNow. Right head shows rightNow and leftNow,
            // and right waist shows rightNow and rightWaistNow. Any other bedType leaves the
            // labels unchanged on connect.
            if (bedType == "03") {
                if (isLeft) {
                    requireView().findViewById<TextView>(R.id.leftHardnessValue).text = DeviceBean.getInstance().leftNowPressure.toString()
                    if (isHead) {
                        requireView().findViewById<TextView>(R.id.rightHardnessValue).text = DeviceBean.getInstance().rightNowPressure.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.rightHardnessValue).text = DeviceBean.getInstance().leftWaistNowPressure.toString()
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.leftHardnessValue).text = DeviceBean.getInstance().rightNowPressure.toString()
                    if (isHead) {
                        requireView().findViewById<TextView>(R.id.rightHardnessValue).text = DeviceBean.getInstance().leftNowPressure.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.rightHardnessValue).text = DeviceBean.getInstance().rightWaistNowPressure.toString()
                    }
                }
            }
        } else {
            // On a disconnect event the labels keep their last text; only the stored device is
            // cleared.
            DeviceBean.getInstance().bleDevice = null
        }

    }

    override fun onResume() {
        super.onResume()
        // With no saved name, bedType keeps its previous value, which is "01" for a fresh
        // fragment.
        val deviceName = PreferenceUtils.getString("DEVICE_NAME")
        if (!TextUtils.isEmpty(deviceName)) {
            bedType = BleControlCenter.getBedType(deviceName)
        }
        // Only "02" uses the other bed image and shows cl_2. Every other type, including "03",
        // uses hardness_bed0.
        if (bedType == "02") {
            requireView().findViewById<ImageView>(R.id.hardnessBed).setImageResource(R.mipmap.hardness_bed1)
            requireView().findViewById<ConstraintLayout>(R.id.cl_2).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_3).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.hardnessBed).setImageResource(R.mipmap.hardness_bed0)
            requireView().findViewById<ConstraintLayout>(R.id.cl_2).visibility = View.GONE
            // Both branches hide cl_3 first, so the check below leaves it visible only for "03".
            requireView().findViewById<ConstraintLayout>(R.id.cl_3).visibility = View.GONE
        }
        if (bedType == "03"){
            requireView().findViewById<ConstraintLayout>(R.id.cl_3).visibility = View.VISIBLE
        }
    }

    /**
     * The blink and the event subscription both touch the view, so they end with it;
     * getLayoutId starts them again for a new view.
     */
    override fun onDestroyView() {
        mHandler?.removeCallbacksAndMessages(null)
        // The -1 message that would reset times is removed with the others, so the reset is done
        // here instead. A blink cut short therefore does not leave the next view with a partial
        // countdown.
        times = duration
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
