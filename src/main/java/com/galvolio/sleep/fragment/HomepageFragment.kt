/*
 * Shows live bed readings and today's sleep report for a left and a right side on the home screen.
 * The fragment registers with EventBus while supplying its layout. initData asks the presenter for
 * the user's devices. setUserDeviceList picks the first device and requests today's report by its
 * mac, and setSleepReport caches both sides and renders the selected one. BleEvent posts refresh
 * the connection icons, heart and breath numbers and the ECG trace. The side tabs only flip isLeft
 * and re-render from the cached reports, with no new request.
 */
package com.galvolio.sleep.fragment

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.galvolio.sleep.R
import com.galvolio.sleep.activity.NetConfigActivity
import com.galvolio.sleep.activity.ScanBleActivity
import com.galvolio.sleep.activity.SleepReportActivity
import com.galvolio.sleep.contract.SleepDataContract
import com.galvolio.sleep.presenter.SleepDataPresenter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_homepage.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.base.BaseMvpFragment
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.PreferenceUtils

class HomepageFragment : BaseMvpFragment<SleepDataPresenter>(), SleepDataContract.SleepDataView {
    /**
     * Set after ecgView.startDraw and cleared after every stopDraw, so the trace is started once
     * per run rather than on each event.
     */
    private var isStartDraw = false
    private var leftReport: SleepReportBean.LeftDataBean? = null
    private var rightReport: SleepReportBean.LeftDataBean? = null

    /**
     * The isRegistered check keeps a repeated call from registering twice, which EventBus rejects;
     * onDestroy removes the registration.
     */
    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.fragment_homepage
    }

    /**
     * Each tab click sets the text colours and which underline view is visible, stores the side in
     * isLeft and redraws via setSleepData. Before both reports arrive, setSleepData returns
     * without drawing.
     */
    override fun initView() {
        val typeface = ResourcesCompat.getFont(context!!, R.font.din_medium)
        tvRightGrade.typeface = typeface
        tvLeftGrade.typeface = typeface
        tvLeftHeartValue.typeface = typeface
        tvLeftBreathValue.typeface = typeface
        tvRightHeartValue.typeface = typeface
        tvRightBreathValue.typeface = typeface
        tvLeft.setOnClickListener {
            tvLeft.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            tvRight.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite50))
            viewLeft.visibility = View.VISIBLE
            viewRight.visibility = View.GONE
            isLeft = true
            setSleepData()
        }
        tvRight.setOnClickListener {
            tvLeft.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite50))
            tvRight.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            viewRight.visibility = View.VISIBLE
            viewLeft.visibility = View.GONE
            isLeft = false
            setSleepData()
        }
    }

    override fun initData() {
        ivBle.setOnClickListener {
            val intent = Intent(activity, ScanBleActivity::class.java)
            startActivity(intent)
        }
        ivWifi.setOnClickListener {
            val intent = Intent(activity, NetConfigActivity::class.java)
            startActivity(intent)
        }
        btn_sleepReport.setOnClickListener {
            val intent = Intent(activity, SleepReportActivity::class.java)
            // The report screen receives the same stored userId, as a Long extra, that is used to
            // fetch the device list.
            intent.putExtra("userId", PreferenceUtils.getLong("userId"))
            startActivity(intent)
        }
        getDeviceList()
    }

    private fun getDeviceList() {
        // Clearing first means a repeated fetch replaces the cached list instead of growing it,
        // since setUserDeviceList only appends.
        deviceData.clear()
        presenter.getUserDeviceList(PreferenceUtils.getLong("userId"))
    }

    private fun getSleepReport() {
        // The date is built without zero padding. MONTH is zero-based, hence the +1, so month
        // index 2 and day 5 yield "<year>-3-5".
        val date = "${Calendar.getInstance()[Calendar.YEAR]}-${Calendar.getInstance()[Calendar.MONTH] + 1}-${
            Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        }"
        // Without a selected device no report is requested, so the report fields keep whatever
        // text they had.
        userDeviceBean?.let {
            presenter.getSleepReport(
                date, it.mac
            )
        }
    }

    /**
     * Delivered on the main thread because the handler writes directly to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            ivBle.setImageResource(R.mipmap.img_ble_connect)
            // A wifiState of 1 selects the connected Wi-Fi icon; any other value shows the plain
            // one.
            if (DeviceBean.getInstance().wifiState == 1) {
                ivWifi.setImageResource(R.mipmap.img_wifi_connect)
            } else {
                ivWifi.setImageResource(R.mipmap.img_wifi)
            }

            tvLeftHeartValue.text = DeviceBean.getInstance().lHeartBeat.toString()
            tvLeftBreathValue.text = DeviceBean.getInstance().lBreathFreq.toString()
            tvRightHeartValue.text = DeviceBean.getInstance().rHeartBeat.toString()
            tvRightBreathValue.text = DeviceBean.getInstance().rBreathFreq.toString()
            // Either side's heart rate keeps the trace running; it stops only when both are zero.
            if (DeviceBean.getInstance().lHeartBeat > 0 || DeviceBean.getInstance().rHeartBeat > 0) {
                // Repeated readings above zero would otherwise call startDraw again on every
                // event.
                if (!isStartDraw) {
                    ecgView.startDraw()
                    isStartDraw = true
                }
            } else {
                ecgView.stopDraw()
                isStartDraw = false
            }
        } else {
            ivBle.setImageResource(R.mipmap.img_ble)
            ivWifi.setImageResource(R.mipmap.img_wifi)
            // Disconnecting also clears the shared singleton's bleDevice, so other screens reading
            // DeviceBean see no device.
            DeviceBean.getInstance().bleDevice = null
            tvLeftHeartValue.text = "--"
            tvLeftBreathValue.text = "--"
            tvRightHeartValue.text = "--"
            tvRightBreathValue.text = "--"
            ecgView.stopDraw()
            isStartDraw = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private var userDeviceBean: UserDeviceBean? = null
    private val deviceData by lazy {
        ArrayList<UserDeviceBean>()
    }
    /**
     * Chooses which cached report setSleepData renders in the shared time and duration views.
     */
    private var isLeft = true //是否是左侧


    /**
     * A null report is ignored, so the previously cached sides stay on screen.
     */
    override fun setSleepReport(data: SleepReportBean?) {
        data?.let {
            leftReport = it.left
            rightReport = it.right

            setSleepData()
        }

    }

    private fun setSleepData() {
        // Both sides are required because both grades are shown whichever tab is selected.
        if (leftReport == null) return
        if (rightReport == null) return
        val leftGrade = leftReport!!.grade
        val rightGrade = rightReport!!.grade
        // A grade of "0" is shown as "00"; every other value is shown as received.
        if (leftGrade == "0") {
            tvLeftGrade.text = "00"
        } else
            tvLeftGrade.text = leftGrade
        if (rightGrade == "0") {
            tvRightGrade.text = "00"
        } else
            tvRightGrade.text = rightGrade
        if (isLeft) {
            // An empty field leaves the view's previous text in place, so after switching sides it
            // can still show the other side's value.
            if (!TextUtils.isEmpty(leftReport!!.toBedTime)) {
                // The full timestamp is reduced to hours and minutes, e.g. a toBedTime ending
                // "23:05:00" displays "23:05".
                val date = simpleDateFormat.parse(leftReport!!.toBedTime)
                tv_toBedTime.text = simpleDateFormat2.format(date)
            }
            if (!TextUtils.isEmpty(leftReport!!.lightSleep)) tv_lightSleep.text =
                "${leftReport!!.lightSleep}分钟"
            if (!TextUtils.isEmpty(leftReport!!.soberTime)) tv_sober.text =
                "${leftReport!!.soberTime}分钟"
            if (!TextUtils.isEmpty(leftReport!!.deepSleep)) tv_deepSleep.text =
                "${leftReport!!.deepSleep}分钟"
        } else {
            if (!TextUtils.isEmpty(rightReport!!.toBedTime)) {
                val date = simpleDateFormat.parse(rightReport!!.toBedTime)
                tv_toBedTime.text = simpleDateFormat2.format(date)
            }
            if (!TextUtils.isEmpty(rightReport!!.lightSleep)) tv_lightSleep.text =
                "${rightReport!!.lightSleep}分钟"
            if (!TextUtils.isEmpty(rightReport!!.soberTime)) tv_sober.text =
                "${rightReport!!.soberTime}分钟"
            if (!TextUtils.isEmpty(rightReport!!.deepSleep)) tv_deepSleep.text =
                "${rightReport!!.deepSleep}分钟"
        }
    }

    /**
     * Source pattern for the report's toBedTime, paired with simpleDateFormat2 for display.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val simpleDateFormat2 = SimpleDateFormat("HH:mm")

    override fun setUserDeviceList(data: List<UserDeviceBean>) {
        // The first device in the list becomes the one whose report is shown, and its mac drives
        // getSleepReport.
        if (data.isNotEmpty()) {
            Log.d("首页", data.size.toString())
            deviceData.addAll(data)
            userDeviceBean = data[0]
            getSleepReport()
        } else {
            // An empty list clears the selection and triggers no report request.
            userDeviceBean = null
        }
    }


    /**
     * Required by SleepDataContract.SleepDataView; this screen does not use monthly, weekly,
     * statistics or heart-rate data.
     */
    override fun setAMonthReport(data: List<AWeekReportBean>) {

    }

    override fun setStatisticsData(data: StatisticsDataBean?) {
    }

    override fun setAWeekReport(data: List<AWeekReportBean>) {
    }

    override fun setBedHeartBreathData(data: BedHeartRateReport?) {
    }

}
