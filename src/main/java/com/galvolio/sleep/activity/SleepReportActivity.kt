/*
 * Shows a user's sleep report for one bed side at a time, with a daily view and weekly or monthly
 * sleep totals. Data arrives through a chain of presenter callbacks. initView asks for the device
 * list, and setUserDeviceList picks the first device and asks for today's report and the overnight
 * heart and breathing data. setSleepReport then fills the text views through setSleepData, which
 * in turn asks for the stage chart that setStatisticsData draws. The side tabs and period buttons
 * set isLeft and dateType before re-requesting, because each callback reads those flags only when
 * its data arrives. The chart lists datas, xAxisDatas and yAxisDatas are shared by all three views
 * and rebuilt by whichever callback draws last.
 */
package com.galvolio.sleep.activity

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.galvolio.sleep.R
import com.galvolio.sleep.contract.SleepDataContract
import com.galvolio.sleep.presenter.SleepDataPresenter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.ThreadLocalRandom

import kotlin.math.ceil

import kotlinx.android.synthetic.main.activity_sleep_report.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.Utils

/**
 * The activity acts as the presenter's view. Every set* override is a result callback for a
 * matching presenter request made here.
 */
class SleepReportActivity : BaseMvpActivity<SleepDataPresenter>(), SleepDataContract.SleepDataView {

    // 0为今日 1为本周 2为本月
    private var dateType = 0
    // 当前睡眠设备列表
    private var deviceData = arrayListOf<UserDeviceBean>()
    /**
     * Filled together from one SleepReportBean, so both sides are cached and switching tabs in day
     * mode redraws without a new report request.
     */
    private var leftReport: SleepReportBean.LeftDataBean? = null
    private var rightReport: SleepReportBean.LeftDataBean? = null
    // 当前选择的睡眠设备
    private var userDeviceBean: UserDeviceBean? = null
    /**
     * Selected bed side. Every set* callback reads it when the response arrives, not when the
     * request was made.
     */
    private var isLeft = true
    // 用户Id
    private var userId: Long = 0

    /**
     * Parses the report's full timestamps so setSleepData can reformat them to hour and minute
     * with simpleDateFormat2.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val simpleDateFormat2 = SimpleDateFormat("HH:mm")
    /**
     * These are captured once when the activity is created. Calendar.MONTH is zero-based, hence
     * the + 1.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    private val month = Calendar.getInstance().get(Calendar.MONTH) + 1
    private val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    /**
     * Month and day are not zero-padded here. The string is the day key for the report and week
     * requests, and the base for the heart-rate time window.
     */
    private val date = "$year-$month-$day"

    /**
     * Points for lineChart. The day view stores sleep stage values here and the week and month
     * views store minute totals, with the axis label lists rebuilt to match each time.
     */
    private var datas = arrayListOf<Float>()
    private val xAxisDatas = arrayListOf<String>()
    private val yAxisDatas = arrayListOf<String>()
    /**
     * Per-period samples for the heart and breathing charts. They are cleared and refilled on each
     * setBedHeartBreathData.
     */
    private val heartDatas = arrayListOf<Int>()
    private val breathDatas = arrayListOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_sleep_report
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The layout is drawn under a translucent status bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        // The DIN font is applied only to the numeric score and rate views.
        val font: Typeface? = ResourcesCompat.getFont(this, R.font.din_medium)
        tvGrade.typeface = font
        tvAverageHeartRateValue.typeface = font
        tvAverageBreathRateValue.typeface = font
        tvFallASleepTimeValue.typeface = font

        // A missing extra leaves userId at 0, and that value is still sent to getUserDeviceList.
        userId = intent.getLongExtra("userId", 0)
        Log.d("睡眠报告", "用户Id:$userId")
        getDeviceList()
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }

        // Switching side refetches the heart and breathing data, because setBedHeartBreathData
        // shows only the side selected when it arrives. It then redraws the current period: in day
        // mode setSleepData reuses the cached reports and requests that side's stage chart, and in
        // week or month mode the report is fetched again.
        tvLeft.setOnClickListener {
            tvLeft.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            tvRight.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            viewLeft.visibility = View.VISIBLE
            viewRight.visibility = View.GONE
            isLeft = true

            getBedHeartBreawthRateData()

            if (dateType == 0) {
                setSleepData()
            } else if (dateType == 1) {
                // 周报告
                if (userDeviceBean != null) {
                    presenter.getAWeekReport(date, userDeviceBean!!.deviceId)
                }
            } else if (dateType == 2) {
                // 月度周期报告
                if (userDeviceBean != null) {
                    presenter.getAMonthReport(userDeviceBean!!.mac, month.toString(), year.toString())
                }
            }
        }

        tvRight.setOnClickListener {
            tvLeft.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
            tvRight.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            viewRight.visibility = View.VISIBLE
            viewLeft.visibility = View.GONE
            isLeft = false

            getBedHeartBreawthRateData()

            if (dateType == 0) {
                setSleepData()
            } else if (dateType == 1) {
                // 周报告
                if (userDeviceBean != null) {
                    presenter.getAWeekReport(date, userDeviceBean!!.deviceId)
                }
            } else if (dateType == 2) {
                // 月度周期报告
                if (userDeviceBean != null) {
                    presenter.getAMonthReport(userDeviceBean!!.mac, month.toString(), year.toString())
                }
            }
        }

        // Only the stage chart is re-requested here. The text views already hold the day's values,
        // which the week and month views never overwrite.
        btn_dayReport.setOnClickListener {        // 当日报告
            btn_dayReport.setBackgroundResource(R.drawable.shape_frame_3c7dfe_4)
            btn_dayReport.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

            btn_weekReport.setBackgroundResource(R.drawable.shape_border_3c7dfe_4)
            btn_weekReport.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))
            btn_monthReport.setBackgroundResource(R.drawable.shape_border_3c7dfe_4)
            btn_monthReport.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))

            dateType = 0

            // Nothing is requested until setSleepReport has cached the reports.
            if (isLeft) {
                if (leftReport != null) presenter.getStatisticsData(leftReport!!.sleepReportId)
            } else {
                if (rightReport != null) presenter.getStatisticsData(rightReport!!.sleepReportId)
            }
        }

        btn_weekReport.setOnClickListener {   // 当周报告
            btn_weekReport.setBackgroundResource(R.drawable.shape_frame_3c7dfe_4)
            btn_weekReport.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

            btn_dayReport.setBackgroundResource(R.drawable.shape_border_3c7dfe_4)
            btn_dayReport.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))

            btn_monthReport.setBackgroundResource(R.drawable.shape_border_3c7dfe_4)
            btn_monthReport.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))

            dateType = 1

            // Week and month requests are skipped while no device has been loaded.
            if (userDeviceBean != null) {
                presenter.getAWeekReport(date, userDeviceBean!!.deviceId)
            }
        }

        btn_monthReport.setOnClickListener {    // 当月报告
            btn_monthReport.setBackgroundResource(R.drawable.shape_frame_3c7dfe_4)
            btn_monthReport.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

            btn_dayReport.setBackgroundResource(R.drawable.shape_border_3c7dfe_4)
            btn_dayReport.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))

            btn_weekReport.setBackgroundResource(R.drawable.shape_border_3c7dfe_4)
            btn_weekReport.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))

            dateType = 2

            if (userDeviceBean != null) {
                presenter.getAMonthReport(userDeviceBean!!.mac, month.toString(), year.toString())
            }
        }

        // Placeholder chart shown until real data arrives. The range 0..7 gives eight points, each
        // 1, 2 or 3, because nextInt's upper bound is exclusive.
        for (i in 0..7) datas.add(ThreadLocalRandom.current().nextInt(1, 4).toFloat())

        xAxisDatas.add("21:02")
        xAxisDatas.add("23:19")
        xAxisDatas.add("02:03")
        xAxisDatas.add("04:59")
        xAxisDatas.add("06:20")
        xAxisDatas.add("07:06")
        xAxisDatas.add("08:56")

        yAxisDatas.add("清醒")
        yAxisDatas.add("浅睡")
        yAxisDatas.add("深睡")

        lineChart.setDatas(datas, xAxisDatas, yAxisDatas)

        // 101 placeholder samples: heart rates from 50 to 109 and breathing rates from 10 to 24.
        for (i in 0..100) {
            heartDatas.add(ThreadLocalRandom.current().nextInt(50, 110))
            breathDatas.add(ThreadLocalRandom.current().nextInt(10, 25))
        }

        heartData.setData(heartDatas)
        breathData.setData(breathDatas)
    }

    /**
     * 获取用户睡眠设备列表
     */
    private fun getDeviceList() {
        // Cleared first because setUserDeviceList appends to this list.
        deviceData.clear()
        presenter.getUserDeviceList(userId)
    }

    /**
     * 获取最近睡眠报告
     */
    private fun getSleepReport() {
        // userDeviceBean is null until setUserDeviceList has run with a non-empty list.
        if (userDeviceBean != null) {
            val mac = userDeviceBean!!.mac

            presenter.getSleepReport(date, mac)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun getBedHeartBreawthRateData() {
        if (userDeviceBean != null) {
            val mac = userDeviceBean!!.mac

            // The window runs from 21:00:00 on the day before to 09:00:00 on the current day.
            val endTime = date + " 09:00:00"
            //使用DateFormat格式化日期
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            //使用parse方法生成Date类型的日期，作为基准日期
            val date: Date = dateFormat.parse(endTime)
            //生成日期的日历实例
            val instance = Calendar.getInstance()
            //为日历实例设置基准日期
            instance.time = date
            //add方法修改日历日期，参数依次为日历域常量、日期差
            instance.add(Calendar.DAY_OF_MONTH, -1)
            //使用Calendar类的getTime重新获取改变后的日期
            val startTime = dateFormat.format(instance.time)
            // Calendar.add moves back across month and year ends. Day 1 of a month gives the
            // previous month's last day, formatted with zero padding, unlike endTime.
            Log.v("睡眠数据", "开始时间：$startTime 21:00:00 结束时间：$endTime")
            // The shadowing local date is used only to compute startTime; endTime still carries
            // the field's unpadded text.
            presenter.getBedHeartBreathData("$startTime 21:00:00", endTime, mac)
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun setSleepReport(data: SleepReportBean?) {        // 睡眠报告
        // A null report leaves the cached reports and the views as they were.
        if (data != null) {
            val right = data.right
            Log.d("首页", "右床睡眠评分：${right.grade}")
            leftReport = data.left
            rightReport = data.right

            // setSleepData needs both sides cached and returns early if either is missing.
            setSleepData()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setStatisticsData(data: StatisticsDataBean?) {  // 睡眠状态图
        if (data != null) {
            Log.d("睡眠报告", data.leftTimePeriods?.size.toString())
            // Both axes are reset to fixed labels on every response. The points are replaced only
            // when the selected side has periods; otherwise lineChart is not updated and keeps its
            // last drawing.
            xAxisDatas.clear()
            yAxisDatas.clear()

            xAxisDatas.add("21:02")
            xAxisDatas.add("23:19")
            xAxisDatas.add("02:03")
            xAxisDatas.add("04:59")
            xAxisDatas.add("06:20")
            xAxisDatas.add("07:06")
            xAxisDatas.add("08:56")

            yAxisDatas.add("清醒")
            yAxisDatas.add("浅睡")
            yAxisDatas.add("深睡")

            if (isLeft) {
                if (data.leftTimePeriods != null && data.leftTimePeriods.isNotEmpty()) {
                    datas.clear()
                    for (leftTimePeriod in data.leftTimePeriods) {
                        // Each period adds one point, its sleep status as a float. setMax(3f) sets
                        // the top of the chart to match the three stage labels.
                        datas.add(leftTimePeriod.status.toFloat())
                    }
                    lineChart.setMax(3f)
                    lineChart.setDatas(datas, xAxisDatas, yAxisDatas)
                }
            } else {
                if (data.rightTimePeriods != null && data.rightTimePeriods.isNotEmpty()) {
                    datas.clear()
                    for (rightTimePeriod in data.rightTimePeriods) {
                        datas.add(rightTimePeriod.status.toFloat())
                    }
                    lineChart.setMax(3f)
                    lineChart.setDatas(datas, xAxisDatas, yAxisDatas)
                }
            }
        }
    }

    /**
     * Only the first device is used. An empty list clears the selection, so the guarded presenter
     * calls that follow are skipped.
     */
    override fun setUserDeviceList(data: List<UserDeviceBean>) {
        if (data.isNotEmpty()) {
            Log.d("睡眠报告", data.size.toString())
            deviceData.addAll(data)
            userDeviceBean = data[0]
            // 获取最近睡眠报告
            getSleepReport()
            // 获取最近心率呼吸率数据
            getBedHeartBreawthRateData()
        } else {
            userDeviceBean = null
        }
    }

    /**
     * Each bean adds one point: light plus deep sleep for the selected side. The non-empty check
     * keeps Collections.max from running on an empty list.
     */
    override fun setAWeekReport(data: List<AWeekReportBean>) {   // 周睡眠报告
        if (data.isNotEmpty()) {
            xAxisDatas.clear()
            yAxisDatas.clear()
            xAxisDatas.add("周一")
            xAxisDatas.add("周二")
            xAxisDatas.add("周三")
            xAxisDatas.add("周四")
            xAxisDatas.add("周五")
            xAxisDatas.add("周六")
            xAxisDatas.add("周日")

            datas.clear()

            if (isLeft) {
                for (bean in data) datas.add(bean.left.lightSleep.toFloat() + bean.left.deepSleep.toFloat())
                yAxisDatas.add("0")
                // The middle label sits at two thirds of the largest total, rounded up. A largest
                // value of 480 gives labels "0", "320.0" and "480.0", because ceil returns a
                // Double and max a Float.
                yAxisDatas.add(ceil(Collections.max(datas).toDouble() / 3 * 2).toString())
                yAxisDatas.add(Collections.max(datas).toString())
                lineChart.setMax(Collections.max(datas))
                lineChart.setDatas(datas, xAxisDatas, yAxisDatas)
            } else {
                for (bean in data) datas.add(bean.right.lightSleep.toFloat() + bean.right.deepSleep.toFloat())
                yAxisDatas.add("0")
                yAxisDatas.add(ceil(Collections.max(datas).toDouble() / 3 * 2).toString())
                yAxisDatas.add(Collections.max(datas).toString())
                lineChart.setMax(Collections.max(datas))
                lineChart.setDatas(datas, xAxisDatas, yAxisDatas)
            }
        }
    }

    /**
     * Built like the week view, but the x labels are fixed ticks from 1 to 30 that do not depend
     * on how many beans arrive.
     */
    override fun setAMonthReport(data: List<AWeekReportBean>) {             // 月睡眠报告
        if (data.isNotEmpty()) {
            Log.v("睡眠报告", data.size.toString())
            xAxisDatas.clear()
            yAxisDatas.clear()
            datas.clear()
            if (isLeft) {
                for (bean in data) datas.add(bean.left.deepSleep.toFloat() + bean.left.lightSleep.toFloat())

                xAxisDatas.add("1")
                xAxisDatas.add("5")
                xAxisDatas.add("10")
                xAxisDatas.add("15")
                xAxisDatas.add("20")
                xAxisDatas.add("25")
                xAxisDatas.add("30")
                yAxisDatas.add("0")
                yAxisDatas.add(ceil(Collections.max(datas).toDouble() / 3 * 2).toString())
                yAxisDatas.add(Collections.max(datas).toString())
                lineChart.setMax(Collections.max(datas))
                lineChart.setDatas(datas, xAxisDatas, yAxisDatas)
            } else {
                for (bean in data) datas.add(bean.right.deepSleep.toFloat() + bean.right.lightSleep.toFloat())

                xAxisDatas.add("1")
                xAxisDatas.add("5")
                xAxisDatas.add("10")
                xAxisDatas.add("15")
                xAxisDatas.add("20")
                xAxisDatas.add("25")
                xAxisDatas.add("30")
                yAxisDatas.add("0")
                yAxisDatas.add(ceil(Collections.max(datas).toDouble() / 3 * 2).toString())
                yAxisDatas.add(Collections.max(datas).toString())
                lineChart.setMax(Collections.max(datas))
                lineChart.setDatas(datas, xAxisDatas, yAxisDatas)
            }
        }
    }

    override fun setBedHeartBreathData(data: BedHeartRateReport?) { // 获取心率呼吸数据
        if (data != null) {
            // The log always reads the left report, whichever side is selected.
            Log.v("睡眠报告", "平均呼吸：${data.leftHeartRateReport.averageBreathe}")
            if (isLeft) {
                // A side with no periods empties both charts.
                heartDatas.clear()
                breathDatas.clear()
                // The charts are redrawn even when the lists end up empty.
                if (data.leftHeartRateReport.heartRateTimePeriod != null && data.leftHeartRateReport.heartRateTimePeriod.size > 0) {
                    for (period in data.leftHeartRateReport.heartRateTimePeriod) {
                        heartDatas.add(period.avgHeartRate)
                        breathDatas.add(period.avgBreathing)
                    }
                }
                heartData.setData(heartDatas)
                breathData.setData(breathDatas)
            } else {
                heartDatas.clear()
                breathDatas.clear()
                if (data.rightHeartRateReport.heartRateTimePeriod != null && data.rightHeartRateReport.heartRateTimePeriod.size > 0) {
                    for (period in data.rightHeartRateReport.heartRateTimePeriod) {
                        heartDatas.add(period.avgHeartRate)
                        breathDatas.add(period.avgBreathing)
                    }
                }
                heartData.setData(heartDatas)
                breathData.setData(breathDatas)
            }
        }
    }

    /**
     * Requires both sides' reports but fills the views from the selected side only. It ends by
     * requesting that side's stage chart, so each call here also leads to setStatisticsData.
     */
    @SuppressLint("SetTextI18n")
    private fun setSleepData() {
        if (leftReport == null) return
        if (rightReport == null) return

        // Both grades are converted, though only the selected one is passed to setGrade.
        val leftGrade = leftReport!!.grade.toInt()    // 左床评分
        val rightGrade = rightReport!!.grade.toInt()    // 右床评分

        val sleepTime: Int
        var toBedTime = ""  // 上床时间
        var getUpTime = ""  // 起床时间

        if (isLeft) {
            setGrade(leftGrade)
            // Total sleep is light plus deep sleep in minutes, each counting 0 when missing or not
            // numeric. For example, "300" and "95" give 395, shown by tv_hour and tv_min as 6 and
            // 35.
            sleepTime = (leftReport!!.lightSleep?.toIntOrNull() ?: 0) + (leftReport!!.deepSleep?.toIntOrNull() ?: 0)
            // Each timestamp is read as "yyyy-MM-dd HH:mm:ss" and shown as "HH:mm". A missing time
            // leaves its half of tv_time empty.
            if (!TextUtils.isEmpty(leftReport!!.toBedTime)) toBedTime =
                simpleDateFormat2.format(simpleDateFormat.parse(leftReport!!.toBedTime))
            if (!TextUtils.isEmpty(leftReport!!.getUpTime)) getUpTime =
                simpleDateFormat2.format(simpleDateFormat.parse(leftReport!!.getUpTime))
            // "0" means no reading and shows "--", as before a report loads.
            if (leftReport!!.averageHeartRate != "0") {
                tvAverageHeartRateValue.text = leftReport!!.averageHeartRate
                tvHeartValue.text = leftReport!!.averageHeartRate
            } else {
                tvAverageHeartRateValue.text = "--"
                tvHeartValue.text = "--"
            }
            if (leftReport!!.averageBreathe != "0") {
                tvAverageBreathRateValue.text = leftReport!!.averageBreathe
                tvBreathValue.text = leftReport!!.averageBreathe
            } else {
                tvAverageBreathRateValue.text = "--"
                tvBreathValue.text = "--"
            }
            if (!TextUtils.isEmpty(leftReport!!.toBedTime) && !TextUtils.isEmpty(leftReport!!.fallAsleepTime))
                // The text is whatever Utils.getMin returns for the bed time and the fall-asleep
                // time.
                tvFallASleepTimeValue.text = Utils.getMin(leftReport!!.toBedTime, leftReport!!.fallAsleepTime).toString()
            else tvFallASleepTimeValue.text = "--"
            // Durations are stored as minute strings and shown as hours and minutes; 95 becomes
            // 1小时35分. An empty field leaves the view's previous text unchanged.
            if (!TextUtils.isEmpty(leftReport!!.soberTime))
                tvSober.text = "${leftReport!!.soberTime.toInt() / 60}小时${leftReport!!.soberTime.toInt() % 60}分"
            if (!TextUtils.isEmpty(leftReport!!.lightSleep))
                tvLightSleep.text = "${leftReport!!.lightSleep.toInt() / 60}小时${leftReport!!.lightSleep.toInt() % 60}分"
            if (!TextUtils.isEmpty(leftReport!!.deepSleep))
                tvDeepSleep.text = "${leftReport!!.deepSleep.toInt() / 60}小时${leftReport!!.deepSleep.toInt() % 60}分"

            presenter.getStatisticsData(leftReport!!.sleepReportId)
        } else {
            setGrade(rightGrade)
            sleepTime = (rightReport!!.lightSleep?.toIntOrNull() ?: 0) + (rightReport!!.deepSleep?.toIntOrNull() ?: 0)
            if (!TextUtils.isEmpty(rightReport!!.toBedTime)) toBedTime =
                simpleDateFormat2.format(simpleDateFormat.parse(rightReport!!.toBedTime))
            if (!TextUtils.isEmpty(rightReport!!.getUpTime)) getUpTime =
                simpleDateFormat2.format(simpleDateFormat.parse(rightReport!!.getUpTime))
            if (rightReport!!.averageHeartRate != "0") {
                tvAverageHeartRateValue.text = rightReport!!.averageHeartRate
                tvHeartValue.text = rightReport!!.averageHeartRate
            } else {
                tvAverageHeartRateValue.text = "--"
                tvHeartValue.text = "--"
            }
            if (rightReport!!.averageBreathe != "0") {
                tvAverageBreathRateValue.text = rightReport!!.averageBreathe
                tvBreathValue.text = rightReport!!.averageBreathe
            } else {
                tvAverageBreathRateValue.text = "--"
                tvBreathValue.text = "--"
            }
            if (!TextUtils.isEmpty(rightReport!!.toBedTime) && !TextUtils.isEmpty(rightReport!!.fallAsleepTime))
                tvFallASleepTimeValue.text = Utils.getMin(rightReport!!.toBedTime, rightReport!!.fallAsleepTime).toString()
            else tvFallASleepTimeValue.text = "--"
            if (!TextUtils.isEmpty(rightReport!!.soberTime))
                tvSober.text = "${rightReport!!.soberTime.toInt() / 60}小时${rightReport!!.soberTime.toInt() % 60}分"
            if (!TextUtils.isEmpty(rightReport!!.lightSleep))
                tvLightSleep.text = "${rightReport!!.lightSleep.toInt() / 60}小时${rightReport!!.lightSleep.toInt() % 60}分"
            if (!TextUtils.isEmpty(rightReport!!.deepSleep))
                tvDeepSleep.text = "${rightReport!!.deepSleep.toInt() / 60}小时${rightReport!!.deepSleep.toInt() % 60}分"

            presenter.getStatisticsData(rightReport!!.sleepReportId)
        }

        // Integer division and remainder split the total into hours and minutes.
        tv_hour.text = (sleepTime / 60).toString()
        tv_min.text = (sleepTime % 60).toString()
        tv_time.text = "$toBedTime~$getUpTime"
    }

    /**
     * 设置评分及评价
     */
    @SuppressLint("SetTextI18n")
    private fun setGrade(grade: Int) {
        // A grade of 0 means no score. Grades from 1 to 49 or above 100 have no evaluation, so
        // tv_evaluate is emptied rather than keeping the previous grade's text.
        if (grade == 0) {
            tvGrade.text = "00"
            tv_evaluate.text = getString(R.string.noGrade)
            tv_evaluate.setTextColor(ContextCompat.getColor(this, R.color.colorWhite50))
        } else {
            tvGrade.text = grade.toString()
            // Ranges are inclusive at both ends, so 79 reads as good and 80 as excellent.
            when (grade) {
                // 添加睡眠总体评价
                in 80..100 -> {
                    tv_evaluate.text = getString(R.string.excellent)
                    tv_evaluate.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
                }
                in 60..79 -> {
                    tv_evaluate.text = getString(R.string.good)
                    tv_evaluate.setTextColor(ContextCompat.getColor(this, R.color.color3C7DFE))
                }
                in 50..59 -> {
                    tv_evaluate.text = getString(R.string.pass)
                    tv_evaluate.setTextColor(ContextCompat.getColor(this, R.color.colorD7DBE6))
                }
                else -> tv_evaluate.text = ""
            }
        }
    }
}
