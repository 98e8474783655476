/*
 * Runs a spoken, step-by-step mattress hardness test on the left zone of a connected bed. A start
 * click checks the connection and the three form fields, reads the person's data, looks up a
 * target hardness in setPressure, sends a first hardness command through the presenter and posts
 * message 0 to MyHandler. MyHandler then works through stages 0 to 4. Each stage re-posts its own
 * message until the left zone's live reading in DeviceBean reaches a threshold, then sends the
 * next command and posts the next stage. Message -1 ends the run at any point and resets the form
 * and the isStart flag it shares with the click handler.
 */
package com.galvolio.sleep.activity

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton

import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.DevicePresenter
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.ixsania.sleepcloud.tts.TtsUtils

import java.lang.ref.WeakReference

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil

/**
 * Holds the form values and the computed target shared between the click handler and MyHandler,
 * which reads and resets them through its activity reference.
 */
class IntelligentDetectionActivity : BaseMvpActivity<DevicePresenter>(), EventListener {
    private var asr: EventManager? = null
    /**
     * True from a successful start until message -1 runs, and the start button acts as start or
     * stop depending on it.
     */
    private var isStart: Boolean = false
    private var height: Int = 0
    private var weight: Int = 0
    /**
     * These are defaults until setPersonalInfo overwrites them. pressure keeps its last value when
     * setPressure matches no weight band, so a weight under 10 on a first run leaves the target at
     * 5.
     */
    private var age = 18
    private var pressure = 5
    private var sex = 0
    /**
     * MyHandler speaks each stage's prompt through this instance, which is filled in initView.
     */
    var synthesizer: TtsUtils? = null
    /**
     * Runs the stage machine; it is created with the layout id and cleared of messages in
     * onDestroy.
     */
    private var handler: MyHandler? = null


    override fun getLayoutId(): Int {
        handler = MyHandler(this)
        return R.layout.activity_intelligent_detection
    }

    override fun initView() {

        StatusBarUtil.setRootViewFitsSystemWindows(this, false)

        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)

        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // Speech is set up before the welcome line and before any click, since every speak call
        // dereferences synthesizer with !!.
        synthesizer = TtsUtils.get()
        synthesizer!!.initTts()
        initAsr()
        synthesizer!!.speak("欢迎体验床垫软硬智能检测")

    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The checks run in order: connection, then age, weight and height. The first failure
        // speaks a prompt and returns, so setPersonalInfo only ever sees non-empty fields.
        findViewById<Button>(R.id.btn_start).setOnClickListener {
            if (DeviceBean.getInstance().bleDevice == null) {
                synthesizer!!.speak("未检测到连接设备，请先检查是否连接检测设备")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_age).text.toString())) {
                synthesizer!!.speak("请输入年龄")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_weight).text.toString())) {
                synthesizer!!.speak("请输入体重")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_high).text.toString())) {
                synthesizer!!.speak("请输入升高")
                return@setOnClickListener
            }
            // isStart picks the branch. Starting reads the form, computes the target and begins
            // stage 0, while stopping posts -1.
            if (!isStart) {
                setPersonalInfo()
                findViewById<Button>(R.id.btn_start).text = "停止检测"
                isStart = true
                // Must come after setPersonalInfo, because setPressure reads the sex, weight and
                // age that it stores.
                setPressure()
                synthesizer!!.speak("开始检测，请先保持平躺姿势")
                // Drive the left side to the opposite end of its current hardness range first
                var leftPressure = DeviceBean.getInstance().leftPressure
                // Readings in 80..100, below 20 or above 50 give 20, and only values from 20 to 50
                // give 100. For example, a stored 90 or 60 becomes 20 and 35 becomes 100.
                if (leftPressure in 80..100 || leftPressure < 20 || leftPressure > 50) {
                    leftPressure = 20
                } else {
                    leftPressure = 100
                }
                // The right and waist values are passed back unchanged from DeviceBean, so only
                // the left zone moves.
                presenter.sendHardnessByBle(
                    leftPressure,
                    DeviceBean.getInstance().rightPressure,
                    DeviceBean.getInstance().leftWaistPressure,
                    DeviceBean.getInstance().rightWaistPressure
                )
                // No delay is given, so each stage re-posts at once and rechecks the live reading
                // on every pass of the handler's looper.
                handler!!.sendEmptyMessage(0)

            } else {
                // MyHandler's -1 branch clears queued stage messages and resets the button and
                // form, so a user stop and a lost connection share one path.
                handler!!.sendEmptyMessage(-1)
                synthesizer!!.speak("检测停止")
            }
        }

    }

    /**
     * toInt throws NumberFormatException for text that is not a whole number, such as "65.5".
     * Empty fields are already excluded by the click checks.
     */
    private fun setPersonalInfo() {
        height = findViewById<EditText>(R.id.et_high).text.toString().toInt()
        weight = findViewById<EditText>(R.id.et_weight).text.toString().toInt()
        age = findViewById<EditText>(R.id.et_age).text.toString().toInt()
        // sex is 0 when r1 is checked and 1 otherwise, and setPressure uses 0 to pick its first
        // table.
        sex = if (!(findViewById<RadioButton>(R.id.r1).isChecked)) {
            1
        } else {
            0
        }
    }

    private fun initAsr() {
        // The recogniser is registered here and then cancelled and unregistered in onDestroy.
        asr = EventManagerFactory.create(this, "asr")
        asr!!.registerListener(this)
    }

    /**
     * Picks the target from a table keyed by sex, weight band (10..39, 40..59, 60..69, 70..79, 80
     * and up) and age band (5..11, 12..18, 19..50, anything else). For example, sex 0 with weight
     * 65 and age 30 falls in 60..69 and 19..50, giving 70, while the same person with sex 1 gets
     * 85. Ages such as 4 or 60 take each band's else value.
     */
    private fun setPressure() {
        if (sex == 0) {
            if (weight in 10..39) {
                if (age in 5..11) {
                    pressure = 30
                } else if (age in 12..18) {
                    pressure = 40
                } else if (age in 19..50) {
                    pressure = 80
                } else {
                    pressure = 80
                }
            } else if (weight in 40..59) {
                if (age in 5..11) {
                    pressure = 90
                } else if (age in 12..18) {
                    pressure = 80
                } else if (age in 19..50) {
                    pressure = 60
                } else {
                    pressure = 80
                }
            } else if (weight in 60..69) {
                if (age in 5..11) {
                    pressure = 95
                } else if (age in 12..18) {
                    pressure = 80
                } else if (age in 19..50) {
                    pressure = 70
                } else {
                    pressure = 80
                }
            } else if (weight in 70..79) {
                if (age in 5..11) {
                    pressure = 55
                } else if (age in 12..18) {
                    pressure = 70
                } else if (age in 19..50) {
                    pressure = 65
                } else {
                    pressure = 80
                }
            } else if (weight >= 80) {
                if (age in 5..11) {
                    pressure = 90
                } else if (age in 12..18) {
                    pressure = 85
                } else if (age in 19..50) {
                    pressure = 80
                } else {
                    pressure = 80
                }
            }
        } else {
            if (weight in 10..39) {
                if (age in 5..11) {
                    pressure = 80
                } else if (age in 12..18) {
                    pressure = 70
                } else if (age in 19..50) {
                    pressure = 85
                } else {
                    pressure = 90
                }
            } else if (weight in 40..59) {
                if (age in 5..11) {
                    pressure = 30
                } else if (age in 12..18) {
                    pressure = 40
                } else if (age in 19..50) {
                    pressure = 50
                } else {
                    pressure = 90
                }
            } else if (weight in 60..69) {
                if (age in 5..11) {
                    pressure = 65
                } else if (age in 12..18) {
                    pressure = 75
                } else if (age in 19..50) {
                    pressure = 85
                } else {
                    pressure = 90
                }
            } else if (weight in 70..79) {
                if (age in 5..11) {
                    pressure = 95
                } else if (age in 12..18) {
                    pressure = 90
                } else if (age in 19..50) {
                    pressure = 85
                } else {
                    pressure = 90
                }
            } else if (weight >= 80) {
                if (age in 5..11) {
                    pressure = 90
                } else if (age in 12..18) {
                    pressure = 85
                } else if (age in 19..50) {
                    pressure = 80
                } else {
                    pressure = 90
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // asr is dereferenced with !!, so this relies on initAsr having run in initView.
        asr!!.send("asr.cancel", "{}", null, 0, 0);
        asr!!.unregisterListener(this)
        // Ends a running detection's polling loop.
        handler!!.removeCallbacksAndMessages(null)
    }

    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {

    }

    // Polls the device and steps the mattress hardness through the detection stages
    private class MyHandler(activity: IntelligentDetectionActivity) : Handler() {
        /**
         * The weak reference lets the activity be collected while messages sit in the queue, and
         * cActivity dereferences it.
         */
        private val mActivity: WeakReference<IntelligentDetectionActivity> = WeakReference(activity)
        /**
         * Read through mActivity on each message. onDestroy removes every message, so the activity
         * is there whenever one runs.
         */
        private val cActivity: IntelligentDetectionActivity get() = mActivity.get()!!

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Stage 0 waits for either end (100 or 20), stage 1 waits for 20, stage 2 for 100,
            // stage 3 for 20 before sending the computed target, and stage 4 for the target
            // itself. Each stage first checks bleDevice, and a null device speaks a notice and
            // posts -1.
            when (msg.what) {
                0 -> {
                    if (DeviceBean.getInstance().bleDevice != null) {
                        val leftNowPressure = DeviceBean.getInstance().leftNowPressure
                        // At or above 100 the next goal is 20 (stage 1), and at or below 20 it is
                        // 100 (stage 2), so a run that starts soft skips stage 1. Readings in
                        // between re-post stage 0.
                        if (leftNowPressure >= 100) {
                            cActivity.synthesizer!!.speak("当前床垫软硬度为" + leftNowPressure + ",请保持侧卧姿势躺好")
                            cActivity.presenter.sendHardnessByBle(
                                20,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                            cActivity.handler!!.sendEmptyMessage(1)
                        } else if (leftNowPressure <= 20) {
                            cActivity.synthesizer!!.speak("当前床垫软硬度为" + leftNowPressure + "，请保持侧卧姿势躺好")
                            cActivity.presenter.sendHardnessByBle(
                                100,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                            cActivity.handler!!.sendEmptyMessage(2)
                        } else {
                            cActivity.handler!!.sendEmptyMessage(0)
                        }

                    } else {
                        cActivity.synthesizer!!.speak("设备连接中断，检测停止")
                        cActivity.handler!!.sendEmptyMessage(-1)
                    }
                }
                -1 -> {
                    // Stop the polling loop
                    removeCallbacksAndMessages(null)
                    cActivity.findViewById<Button>(R.id.btn_start).text = "开始检测"
                    // Resetting isStart and the button label lets the next click take the start
                    // branch. pressure is not reset here, because it is recomputed on the next
                    // start.
                    cActivity.isStart = false
                    cActivity.weight = 0
                    cActivity.height = 0
                    // age drops to 0 here, not back to its default of 18.
                    cActivity.age = 0
                    cActivity.findViewById<EditText>(R.id.et_age).setText("")
                    cActivity.findViewById<EditText>(R.id.et_weight).setText("")
                    cActivity.findViewById<EditText>(R.id.et_high).setText("")
                }
                1 -> {
                    if (DeviceBean.getInstance().bleDevice != null) {
                        val leftNowPressure = DeviceBean.getInstance().leftNowPressure
                        // Once the soft end is reached after a firm start, this heads to 100, the
                        // same as the soft branch of stage 0.
                        if (leftNowPressure <= 20) {
                            cActivity.synthesizer!!.speak("当前床垫软硬度为" + leftNowPressure + "，请保持平躺姿势躺好")
                            cActivity.presenter.sendHardnessByBle(
                                100,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                            cActivity.handler!!.sendEmptyMessage(2)
                        } else {
                            cActivity.handler!!.sendEmptyMessage(1)
                        }

                    } else {
                        cActivity.synthesizer!!.speak("设备连接中断，检测停止")
                        cActivity.handler!!.sendEmptyMessage(-1)
                    }
                }
                2 -> {
                    if (DeviceBean.getInstance().bleDevice != null) {
                        val leftNowPressure = DeviceBean.getInstance().leftNowPressure
                        if (leftNowPressure >= 100) {
                            // In this stage the command is sent before the prompt, unlike stages 0
                            // and 1.
                            cActivity.presenter.sendHardnessByBle(
                                20,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                            cActivity.synthesizer!!.speak("当前床垫软硬度为" + leftNowPressure + "，请保持平躺姿势躺好")
                            cActivity.handler!!.sendEmptyMessage(3)
                        } else {
                            cActivity.handler!!.sendEmptyMessage(2)
                        }

                    } else {
                        cActivity.synthesizer!!.speak("设备连接中断，检测停止")
                        cActivity.handler!!.sendEmptyMessage(-1)
                    }
                }
                3 -> {
                    if (DeviceBean.getInstance().bleDevice != null) {
                        // The computed target is sent only once the left zone is back at 20, so
                        // the target is always approached from the soft end.
                        if (DeviceBean.getInstance().leftNowPressure <= 20) {
                            cActivity.presenter.sendHardnessByBle(
                                cActivity.pressure,
                                DeviceBean.getInstance().rightPressure,
                                DeviceBean.getInstance().leftWaistPressure,
                                DeviceBean.getInstance().rightWaistPressure
                            )
                            cActivity.handler!!.sendEmptyMessage(4)
                        } else {
                            cActivity.handler!!.sendEmptyMessage(3)
                        }

                    } else {
                        cActivity.synthesizer!!.speak("设备连接中断，检测停止")
                        cActivity.handler!!.sendEmptyMessage(-1)
                    }
                }
                4 -> {
                    if (DeviceBean.getInstance().bleDevice != null) {
                        // Needs an exact match with the target. Any other reading re-posts stage
                        // 4, which ends only on a match, a stop click or a lost connection.
                        if (DeviceBean.getInstance().leftNowPressure == cActivity.pressure) {
                            cActivity.synthesizer!!.speak("检测结束，您最适合的软硬度为" + cActivity.pressure)
                            cActivity.handler!!.sendEmptyMessage(-1)
                        } else {
                            cActivity.handler!!.sendEmptyMessage(4)
                        }

                    } else {
                        cActivity.synthesizer!!.speak("设备连接中断，检测停止")
                        cActivity.handler!!.sendEmptyMessage(-1)
                    }
                }
            }
        }
    }
}
