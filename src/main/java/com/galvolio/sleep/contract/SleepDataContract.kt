/*
 * Pairs a sleep data view with a presenter that loads devices and reports: weekly and monthly
 * summaries, statistics, heart and breathing data for a time range, and a daily sleep report. Each
 * presenter loader has one matching view setter.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean

interface SleepDataContract {

    interface SleepDataView : BaseMvpView {

        fun setUserDeviceList(data: List<UserDeviceBean>)

        fun setAWeekReport(data: List<AWeekReportBean>)

        fun setAMonthReport(data: List<AWeekReportBean>)

        /**
         * The three single-object setters take nullable data, so the view must handle an absent
         * result, unlike with the list setters.
         */
        fun setStatisticsData(data: StatisticsDataBean?)

        fun setBedHeartBreathData(data: BedHeartRateReport?)

        fun setSleepReport(data: SleepReportBean?)
    }

    abstract class SleepDataPresenter : BaseMvpPresenter<SleepDataView>() {

        abstract fun getUserDeviceList(userId: Long)

        abstract fun getAWeekReport(date: String, deviceId: Long)

        abstract fun getAMonthReport(mac: String, month: String, year: String)

        abstract fun getStatisticsData(sleepReportId: Long)

        abstract fun getBedHeartBreathData(beginTime: String, endTime: String, mac: String)

        abstract fun getSleepReport(date: String, mac: String)
    }
}
