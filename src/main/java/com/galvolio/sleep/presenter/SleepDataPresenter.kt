/*
 * Loads sleep reports, statistics, device lists and heart/breath data for the sleep-data screen.
 * Each method builds a request from App.app().bpService, passes it through RxUtil.io2main(), and
 * subscribes a BaseObserver built with mCompositeDisposable. In each case onNext hands t.data to
 * the matching setter on mView. Failures are only logged under the tag "sleepData", so a failed
 * stream gives the view no callback. All handlers except getSleepReport run check(t) first and
 * drop the reply when it returns false.
 */
package com.galvolio.sleep.presenter

import android.util.Log

import com.galvolio.sleep.contract.SleepDataContract
import com.galvolio.sleep.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.AWeekReportBean
import zzw.library.bean.BedHeartRateReport
import zzw.library.bean.SleepReportBean
import zzw.library.bean.StatisticsDataBean
import zzw.library.bean.UserDeviceBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.RxUtil

class SleepDataPresenter : SleepDataContract.SleepDataPresenter() {

    private val tag = "sleepData"

    /**
     * Unlike the other loaders here, no check(t) runs, so setSleepReport receives t.data from
     * every reply whatever its code.
     */
    override fun getSleepReport(date: String, mac: String) {
        App.app().bpService.getSleepReport(date, mac)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<SleepReportBean>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<SleepReportBean>) {
                        mView.setSleepReport(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

    /**
     * Looks up statistics by the id of a sleep report instead of by date and mac. The result is
     * forwarded only when check(t) passes.
     */
    override fun getStatisticsData(sleepReportId: Long) {
        App.app().bpService.getStatisticsData(sleepReportId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<StatisticsDataBean>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<StatisticsDataBean>) {
                        if (!check(t)) return
                        mView.setStatisticsData(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

    /**
     * The device list arrives as a RowsWrapperList rather than a RowsWrapper. userId is passed
     * unchanged to getUserDevices.
     */
    override fun getUserDeviceList(userId: Long) {
        App.app().bpService.getUserDevices(userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UserDeviceBean>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<UserDeviceBean>) {
                        if (!check(t)) return
                        mView.setUserDeviceList(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

    /**
     * Week data is requested by date and numeric deviceId, whereas the month request below
     * identifies the device by mac.
     */
    override fun getAWeekReport(date: String, deviceId: Long) {
        App.app().bpService.getAWeekReport(date, deviceId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<AWeekReportBean>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<AWeekReportBean>) {
                        if (!check(t)) return
                        mView.setAWeekReport(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

    /**
     * Arguments go to getAMonthSleepReport in the order mac, month, year, with month and year
     * passed as strings unchanged. The result reuses AWeekReportBean lists and reaches the view
     * through setAMonthReport.
     */
    override fun getAMonthReport(mac: String, month: String, year: String) {
        App.app().bpService.getAMonthSleepReport(mac, month, year)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<AWeekReportBean>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<AWeekReportBean>) {
                        if (!check(t)) return
                        mView.setAMonthReport(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

    /**
     * beginTime and endTime bound the requested range for the device given by mac. The reply
     * carries a BedHeartRateReport, which goes to setBedHeartBreathData once check(t) passes.
     */
    override fun getBedHeartBreathData(beginTime: String, endTime: String, mac: String) {
        App.app().bpService.getBedHeartRateReport(beginTime, endTime, mac)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<BedHeartRateReport>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<BedHeartRateReport>) {
                        if (!check(t)) return
                        mView.setBedHeartBreathData(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

}
