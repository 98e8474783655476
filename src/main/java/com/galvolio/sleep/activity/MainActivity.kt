/*
 * Hosts the app's three tab fragments in one container and drives a bed or mattress by voice.
 * Holding the FreeView button starts the speech recognizer, and releasing it stops it. When a
 * final result arrives in onEvent, it is parsed with Gson and its best_result text goes to
 * VoiceAnalysis together with the handler, and the returned reply is spoken through TtsUtils.
 * MyHandler turns messages whose what matches VoiceAnalysis constants into presenter lifting or
 * hardness commands, reading current values from the DeviceBean singleton. initData must run
 * before recognition events arrive, because onEvent dereferences handler and synthesizer with !!.
 */
package com.galvolio.sleep.activity

import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.galvolio.sleep.R
import com.galvolio.sleep.bean.VoiceBean
import com.galvolio.sleep.contract.MainContract
import com.galvolio.sleep.fragment.DeviceControlFragment
import com.galvolio.sleep.fragment.HomepageFragment
import com.galvolio.sleep.fragment.MineFragment
import com.galvolio.sleep.presenter.MainPresenter
import com.galvolio.sleep.utils.VoiceAnalysis
import com.galvolio.sleep.view.FreeView
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.google.gson.Gson
import com.yanzhenjie.permission.AndPermission
import com.ixsania.sleepcloud.tts.TtsUtils

import java.lang.ref.WeakReference

import org.json.JSONObject

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

/**
 * Main screen that also acts as the recognizer's EventListener, so recognition callbacks arrive in
 * onEvent.
 */
class MainActivity : BaseMvpActivity<MainPresenter>(), MainContract.MainView, EventListener {
    /**
     * Layout that must contain the fl container, the three tab LinearLayouts with their icon and
     * text views, and voiceStart.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Parallel to fragTag, so frags[i] is always added to the FragmentManager under fragTag[i],
     * and the position i is also the tab index used by switch.
     */
    private val frags: MutableList<Fragment> = ArrayList()
    private val fragTag: MutableList<String> = ArrayList()
    /**
     * Null until initAsr runs; start, stop and onDestroy use !! on it and throw if it was never
     * created.
     */
    private var asr: EventManager? = null
    var synthesizer: TtsUtils? = null
    /**
     * Created in initData and passed to VoiceAnalysis on every recognition result.
     */
    private var handler:MyHandler ?=null
    /**
     * Currently shown tab; starts at 0 to match initView, which adds frags[0] first.
     */
    private var index: Int = 0

    private fun initVoice() {
        synthesizer = TtsUtils.get()
        synthesizer!!.initTts()
    }

    /**
     * Registering this activity is what routes recognizer events to onEvent.
     */
    private fun initAsr() {
        asr = EventManagerFactory.create(this, "asr")
        asr!!.registerListener(this)
    }


    /**
     * Sets up the status bar, builds the tab fragments, shows the first one and asks for runtime
     * permissions.
     */
    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // Rebuilds both lists only when they do not already hold three entries, so existing
        // fragment instances are reused on a repeat call.
        if (frags.size != 3) {
            frags.clear()
            fragTag.clear()
            frags.add(HomepageFragment())
            frags.add(DeviceControlFragment())
            frags.add(MineFragment())
            fragTag.add("one")
            fragTag.add("two")
            fragTag.add("three")
        }
        // Removes fragments still registered under the three tags, such as ones the
        // FragmentManager restored, before fragment 0 is added again; without it a second copy
        // would stack in R.id.fl. Both transactions are committed in this order, so the removal
        // runs first.
        clearFragment()
        var tran = supportFragmentManager.beginTransaction()
        tran?.add(R.id.fl, frags[0], fragTag[0])
        tran?.commit()
        // The runtime permission request runs from API level 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getLocationPermission()

        }
    }

    override fun initData() {
        handler=MyHandler(this)
        initVoice()
        initAsr()
        // Positions 0, 1 and 2 match the order of frags and fragTag and the cases in select.
        findViewById<LinearLayout>(R.id.ll_homepage).setOnClickListener {
            switch(0)
        }
        findViewById<LinearLayout>(R.id.ll_device).setOnClickListener {
            switch(1)
        }
        findViewById<LinearLayout>(R.id.ll_mine).setOnClickListener {
            switch(2)
        }
        // Press-and-hold: recognition runs only while the button is held, and final results arrive
        // in onEvent after onUp sends asr.stop.
        findViewById<FreeView>(R.id.voiceStart).setOnTouchClickListener(object :
            FreeView.onTouchClickListener {
            override fun onDown() {
                start(asr)
            }

            override fun onUp() {
                stop(asr)
            }
        })
    }

    /**
     * The contract callback after a command succeeds does nothing here.
     */
    override fun sendCmdSuccess() {
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive. The no-argument Handler binds to the Looper of the thread that constructs
     * it, which is the thread that calls initData.
     */
    private class MyHandler(activity: MainActivity?) : Handler() {
        var cActivity: WeakReference<MainActivity?>? = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If the activity has already been collected, the message is dropped.
            var mActivity=cActivity?.get() ?: return
            // Heights are clamped to 0..20 and pressures to 5..100 in the relative cases only. The
            // absolute cases (the *_GEAR ones) pass the value through unclamped.
            var maxhegiht = 20
            var minhegiht = 0
            var maxPressure=100
            var minPress=5
            // A what value that matches none of the cases is ignored. sendLiftingByBle takes left
            // head, right head, left bottom and right bottom heights, and every unchanged position
            // is resent from DeviceBean.
            when (msg?.what) {
                VoiceAnalysis.TV_MODE -> {
                    mActivity?.presenter!!.sendLiftingByBle(20, 20, 0, 0)
                }
                // PHONE_MODE and RELAX_MODE send the same preset, as do TV_MODE and GETUP_MODE.
                VoiceAnalysis.PHONE_MODE -> {
                    mActivity?.presenter!!.sendLiftingByBle(20, 20, 10, 10)
                }
                VoiceAnalysis.RELAX_MODE -> {
                    mActivity?.presenter!!.sendLiftingByBle(20, 20, 10, 10)
                }
                VoiceAnalysis.SLEEP_MODE -> {
                    mActivity?.presenter!!.sendLiftingByBle(0, 0, 0, 0)
                }
                // Example: leftHeaderHeight 15 and value 8 give 23, which is sent as 20. A missing
                // "value" reads as 0 and resends the current heights. The RISE cases check only
                // the upper bound.
                VoiceAnalysis.RISE_LEFT -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftHeaderHeight + height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        if (tmp <= maxhegiht) tmp else maxhegiht,
                        DeviceBean.getInstance().rightHeaderHeight,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.RISE_RIGHT -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().rightHeaderHeight + height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        if (tmp <= maxhegiht) tmp else maxhegiht,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                // Example: leftHeaderHeight 3 and value 5 give -2, which is sent as 0. The REDUCE
                // cases check only the lower bound.
                VoiceAnalysis.REDUCE_LEFT -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftHeaderHeight - height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        if (tmp >= minhegiht) tmp else minhegiht,
                        DeviceBean.getInstance().rightHeaderHeight,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.REDUCE_RIGHT -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().rightHeaderHeight - height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        if (tmp >= minhegiht) tmp else minhegiht,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.RISE_LEFT_BOTTOM -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftBottomHeight + height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        if (tmp <= maxhegiht) tmp else maxhegiht,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.RISE_RIGHT_BOTTOM -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().rightBottomHeight + height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        DeviceBean.getInstance().leftBottomHeight,
                        if (tmp <= maxhegiht) tmp else maxhegiht
                    )
                }
                VoiceAnalysis.REDUCE_LEFT_BOTTOM -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftBottomHeight - height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        if (tmp >= minhegiht) tmp else minhegiht,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.REDUCE_RIGHT_BOTTOM -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().rightBottomHeight - height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        DeviceBean.getInstance().leftBottomHeight,
                        if (tmp >= minhegiht) tmp else minhegiht
                    )
                }
                // Both head positions are computed from leftHeaderHeight alone. Example: left 6,
                // right 12 and value 4 send 10 and 10.
                VoiceAnalysis.RISE_TOP -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftHeaderHeight + height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        if (tmp <= maxhegiht) tmp else maxhegiht,
                        if (tmp <= maxhegiht) tmp else maxhegiht,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                // Both bottom positions are computed from leftBottomHeight alone. Example: left
                // bottom 18 and value 5 give 23, sent as 20 for both.
                VoiceAnalysis.RISE_BOTTOM -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftBottomHeight + height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        if (tmp <= maxhegiht) tmp else maxhegiht,
                        if (tmp <= maxhegiht) tmp else maxhegiht
                    )
                }
                // Both heads are computed from leftHeaderHeight. Example: left 4 and value 6 give
                // -2, so 0 is sent for both heads.
                VoiceAnalysis.REDUCE_TOP -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftHeaderHeight - height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        if (tmp >= minhegiht) tmp else minhegiht,
                        if (tmp >= minhegiht) tmp else minhegiht,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                // Both bottoms are computed from leftBottomHeight and floored at 0 the same way.
                VoiceAnalysis.REDUCE_BOTTOM -> {
                    var height = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftBottomHeight - height;
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        if (tmp >= minhegiht) tmp else minhegiht,
                        if (tmp >= minhegiht) tmp else minhegiht
                    )
                }
                // LEFT_TOP_GEAR to BOTTOM_GEAR set an absolute height from "value" instead of adding
                // to the stored one.
                VoiceAnalysis.LEFT_TOP_GEAR -> {
                    // No clamping is applied, so whatever VoiceAnalysis put in "value" is sent as
                    // the left head height.
                    var height = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendLiftingByBle(
                        height,
                        DeviceBean.getInstance().rightHeaderHeight,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.LEFT_BOTTOM_GEAR -> {
                    var height = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        height,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.RIGHT_TOP_GEAR -> {
                    var height = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        height,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                VoiceAnalysis.RIGHT_BOTTOM_GEAR -> {
                    var height = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        DeviceBean.getInstance().leftBottomHeight,
                        height
                    )
                }
                // Sets both heads to the same absolute value and keeps the bottoms from
                // DeviceBean.
                VoiceAnalysis.TOP_GEAR -> {
                    var height = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendLiftingByBle(
                        height,
                        height,
                        DeviceBean.getInstance().leftBottomHeight,
                        DeviceBean.getInstance().rightBottomHeight
                    )
                }
                // Sets both bottoms to the same absolute value and keeps the heads from
                // DeviceBean.
                VoiceAnalysis.BOTTOM_GEAR -> {
                    var height = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendLiftingByBle(
                        DeviceBean.getInstance().leftHeaderHeight,
                        DeviceBean.getInstance().rightHeaderHeight,
                        height,
                        height
                    )
                }
                // sendHardnessByBle takes left pressure, right pressure, left waist and right
                // waist. Example: left waist 20 and value 18 give 2, which is sent as 5. The
                // strict > check still sends 5 when tmp is exactly 5.
                VoiceAnalysis.LEFT_WAIST_REDUCE -> {
                    var waistPressure = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftWaistPressure - waistPressure
                    mActivity?.presenter!!.sendHardnessByBle(
                        DeviceBean.getInstance().leftPressure,
                        DeviceBean.getInstance().rightPressure,
                        if (tmp > minPress) tmp else minPress,
                        DeviceBean.getInstance().rightWaistPressure
                    )
                }
                // Example: left waist 95 and value 10 give 105, which is sent as 100.
                VoiceAnalysis.LEFT_WAIST_RISE -> {
                    var waistPressure = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().leftWaistPressure + waistPressure
                    mActivity?.presenter!!.sendHardnessByBle(
                        DeviceBean.getInstance().leftPressure,
                        DeviceBean.getInstance().rightPressure,
                        if (tmp <= maxPressure) tmp else maxPressure,
                        DeviceBean.getInstance().rightWaistPressure
                    )
                }
                // Example: right waist 12 and value 4 give 8, which is sent unchanged because it
                // is at least 5.
                VoiceAnalysis.RIGHT_WAIST_REDUCE -> {
                    var waistPressure = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().rightWaistPressure - waistPressure
                    mActivity?.presenter!!.sendHardnessByBle(
                        DeviceBean.getInstance().leftPressure,
                        DeviceBean.getInstance().rightPressure,
                        DeviceBean.getInstance().leftWaistPressure,
                        if (tmp >= minPress) tmp else minPress
                    )
                }
                VoiceAnalysis.RIGHT_WAIST_RISE -> {
                    var waistPressure = msg.data.getInt("value", 0)
                    var tmp = DeviceBean.getInstance().rightWaistPressure + waistPressure
                    mActivity?.presenter!!.sendHardnessByBle(
                        DeviceBean.getInstance().leftPressure,
                        DeviceBean.getInstance().rightPressure,
                        DeviceBean.getInstance().leftWaistPressure,
                        if (tmp <= maxPressure) tmp else maxPressure
                    )
                }
                // Adjusts leftPressure and sends 0 for both waist arguments, not the stored waist
                // values. Example: leftPressure 30 and value 10 send (20, rightPressure, 0, 0).
                VoiceAnalysis.LEFT_H_REDUCE -> {
                    var lowlegPressure = msg.data.getInt("value", 0)
                    var tmp=DeviceBean.getInstance().leftPressure-lowlegPressure
                    mActivity?.presenter!!.sendHardnessByBle(if (tmp >= minPress) tmp else minPress, DeviceBean.getInstance().rightPressure, 0,0)
                }
                VoiceAnalysis.LEFT_H_RISE -> {
                    var lowlegPressure = msg.data.getInt("value", 0)
                    var tmp=DeviceBean.getInstance().leftPressure+lowlegPressure
                    mActivity?.presenter!!.sendHardnessByBle(if (tmp <= maxPressure) tmp else maxPressure, DeviceBean.getInstance().rightPressure,0,0)
                }
                // The same as LEFT_H_REDUCE for rightPressure. Example: 8 minus 6 gives 2, sent as
                // 5.
                VoiceAnalysis.RIGHT_H_REDUCE -> {
                    var lowlegPressure = msg.data.getInt("value", 0)
                    var tmp=DeviceBean.getInstance().rightPressure-lowlegPressure
                    mActivity?.presenter!!.sendHardnessByBle(DeviceBean.getInstance().leftPressure, if (tmp >= minPress) tmp else minPress,0 ,0)
                }
                // Example: rightPressure 96 and value 7 give 103, sent as 100, with both waist
                // arguments 0.
                VoiceAnalysis.RIGHT_H_RISE -> {
                    var lowlegPressure = msg.data.getInt("value", 0)
                    var tmp=DeviceBean.getInstance().rightPressure+lowlegPressure
                    mActivity?.presenter!!.sendHardnessByBle(DeviceBean.getInstance().leftPressure,if (tmp <= maxPressure) tmp else maxPressure, 0,0)
                }
                VoiceAnalysis.LEFT_WAIST_GEAR -> {
                    // The waist and H gears set one pressure absolutely and send 0 for the other three.
                    var waistPressure = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendHardnessByBle(0, 0, waistPressure,0)
                }
                VoiceAnalysis.RIGHT_WAIST_GEAR -> {
                    var waistPressure = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendHardnessByBle(0, 0, 0, waistPressure)
                }
                VoiceAnalysis.LEFT_H_GEAR -> {
                    var lowlegPressure = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendHardnessByBle(lowlegPressure, 0, 0,0)
                }
                VoiceAnalysis.RIGHT_H_GEAR -> {
                    var lowlegPressure = msg.data.getInt("value", 0)
                    mActivity?.presenter!!.sendHardnessByBle(0, lowlegPressure, 0,0)
                }
                VoiceAnalysis.GETUP_MODE -> {
                    // The mode cases send fixed height presets and ignore "value".
                    mActivity?.presenter!!.sendLiftingByBle(20, 20, 0, 0)
                }
                VoiceAnalysis.YOGA_MODE -> {
                    mActivity?.presenter!!.sendLiftingByBle(10, 10, 20, 20)
                }
            }
        }
    }

    /**
     * Builds the start parameters as a JSON object string and sends them with the asr.start event.
     * pid is passed through as given. No audio data is supplied here.
     */
    fun start(asr: EventManager?) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        val event = "asr.start"
        params["accept-audio-volume"] = false
        params["pid"] = 15374
        val json = JSONObject(params).toString()
        // Throws if the recognizer was never created, because of the !! on the argument.
        asr!!.send(event, json, null, 0, 0)
        println("输入参数：$json")
    }

    /**
     * Ends the current utterance, after which the recognizer reports its results through onEvent.
     */
    fun stop(asr: EventManager?) {

        asr!!.send("asr.stop", null, null, 0, 0);

    }

    // 动态申请定位、存储、录音、网络状态和电话权限
    private fun getLocationPermission() {
        // Passes this activity as the result callback and, when the library asks for a rationale,
        // shows its stock rationale dialog. RECORD_AUDIO in this list is what the recognizer needs
        // to hear the microphone.
        AndPermission.with(this)
            .permission(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE"
            )
            .callback(this)
            .rationale { requestCode, rationale ->
                AndPermission.rationaleDialog(this, rationale).show()
            }
            .start()
    }

    /**
     * Tapping the tab already shown does nothing. switchFragment must run before select, because
     * select overwrites index, and switchFragment needs the old value to know which fragment to
     * hide. Example: from index 0, tapping device calls switchFragment(0, 1) and then select(0,
     * 1), leaving index at 1.
     */
    private fun switch(position: Int) {
        if (index == position) {
            return;
        }
        switchFragment(index, position);
        select(index, position);
    }

    /**
     * Commits an empty transaction when none of the tags is currently registered.
     */
    private fun clearFragment() {
        val transaction = supportFragmentManager.beginTransaction();
        for (tag in fragTag) {
            val fragment = supportFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Hides rather than removes, so a tab keeps its fragment and view state while another is
     * shown. The target is added only on its first visit, when no fragment is registered under its
     * tag yet.
     */
    private fun switchFragment(from: Int, to: Int) {
        val transaction = supportFragmentManager.beginTransaction();
        var fragment = supportFragmentManager.findFragmentByTag(fragTag[from]);
        fragment?.apply {
            transaction.hide(this);
        }
        fragment = supportFragmentManager.findFragmentByTag(fragTag[to]);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl, frags[to], fragTag[to]);
        }
        transaction.commit();
    }

    /**
     * Restores the unselected icon and grey text of the from tab, then highlights the to tab. A
     * position outside 0..2 matches no branch and changes no view, but index is still updated.
     */
    private fun select(from: Int, to: Int) {
        when (from) {
            0 -> {

                findViewById<ImageView>(R.id.ivMain).setImageResource(R.mipmap.img_homepage);
                findViewById<TextView>(R.id.tvMain).setTextColor(getColor(R.color.color2a2c33));
            }
            1 -> {
                findViewById<ImageView>(R.id.ivDevice).setImageResource(R.mipmap.img_device);
                findViewById<TextView>(R.id.tvDevice).setTextColor(getColor(R.color.color2a2c33));
            }
            2 -> {
                findViewById<ImageView>(R.id.ivMine).setImageResource(R.mipmap.img_mine);
                findViewById<TextView>(R.id.tvMine).setTextColor(resources.getColor(R.color.color2a2c33, null));
            }
        }
        when (to) {
            0 -> {
                findViewById<ImageView>(R.id.ivMain).setImageResource(R.mipmap.img_homepage_selected);
                findViewById<TextView>(R.id.tvMain).setTextColor(getColor(R.color.color056cde));
            }
            1 -> {
                findViewById<ImageView>(R.id.ivDevice).setImageResource(R.mipmap.img_device_selected);
                findViewById<TextView>(R.id.tvDevice).setTextColor(getColor(R.color.color056cde));
            }
            2 -> {
                findViewById<ImageView>(R.id.ivMine).setImageResource(R.mipmap.img_mine_selected);
                findViewById<TextView>(R.id.tvMine).setTextColor(getColor(R.color.color056cde));
            }
        }
        // This is the only place the current tab changes, which is why it runs after both views
        // are updated.
        index = to;
    }

    /**
     * Releases the TTS engine created in initVoice and stops the recognizer from initAsr.
     */
    override fun onDestroy() {
        // Sends asr.cancel before unregistering, so any recognition still running is cancelled
        // rather than delivered. After unregistering, no further onEvent calls reach this
        // activity.
        super.onDestroy();
        synthesizer?.release()
        asr!!.send("asr.cancel", "{}", null, 0, 0);
        asr!!.unregisterListener(this)
    }

    /**
     * Only asr.partial events are acted on; every other event name falls through without effect,
     * and logTxt is used only in the log lines.
     */
    override fun onEvent(
        name: String?,
        params: String?,
        data: ByteArray?,
        offset: Int,
        length: Int
    ) {
        var logTxt = "name: $name"

        if (name == "asr.partial") {
            // 识别相关的结果都在这里
            if (params == null || params!!.isEmpty()) {
                return
            }
            // The kind of result is found by substring checks on the raw params JSON, and the
            // first match wins. So nlu_result is checked before partial_result and final_result.
            if (params!!.contains("\"nlu_result\"")) {
                // 一句话的语义解析结果
                if (length > 0 && data!!.isNotEmpty()) {
                    // For semantic results the text is in data, decoded as UTF-8 from offset for
                    // length bytes rather than taken from params.
                    Log.d("AutoCheck", logTxt + ", 语义解析结果：" + String(data, offset, length, Charsets.UTF_8))
                }
            } else if (params!!.contains("\"partial_result\"")) {
                // 一句话的临时识别结果
                Log.d("AutoCheck", "$logTxt, 临时识别结果：$params")
            } else if (params!!.contains("\"final_result\"")) {
                // 一句话的最终识别结果
                var voiceBean: VoiceBean = Gson().fromJson(params, VoiceBean::class.java)
                val best_result = voiceBean.best_result
                Log.d("AutoCheck", best_result!!)
                // VoiceAnalysis gets the handler so that commands it recognises can reach
                // MyHandler. Its returned text is spoken straight away, and this needs initData to
                // have set both handler and synthesizer.
                val response = VoiceAnalysis.voiceAnalysis(best_result, handler!!)
                synthesizer!!.speak(response)
            } else {
                // Any other non-empty asr.partial params are handled as an empty utterance, and
                // whatever reply VoiceAnalysis gives for that is spoken.
                val response = VoiceAnalysis.voiceAnalysis("", handler!!)
                synthesizer!!.speak(response)
            }
        }
    }
}
