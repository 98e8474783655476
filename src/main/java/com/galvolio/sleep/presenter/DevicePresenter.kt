/*
 * Connects the device-control view to two paths: Bluetooth commands sent through BleControlCenter,
 * and server requests made through App.app().bpService whose answers are pushed back into mView.
 * Server answers reach the view in two ways. Bind, unbind and the two settings calls toast the
 * response msg every time but call the view only when code is 200. The device list must first pass
 * check before it is handed to setUserDeviceList.
 */
package com.galvolio.sleep.presenter

import android.util.Log

import com.galvolio.sleep.R
import com.galvolio.sleep.ble.BleControlCenter
import com.galvolio.sleep.contract.DeviceControlContract
import com.galvolio.sleep.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.UserDeviceBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

/**
 * Each BLE setter returns BleControlCenter's Int result unchanged. Every server call passes
 * mCompositeDisposable to its observer; a failed request is logged and shown as requestError.
 */
class DevicePresenter : DeviceControlContract.DevicePresenter() {

    /**
     * Used as the log tag by every observer below, so all of this presenter's request logs can be
     * filtered together.
     */
    private val tag = "设备控制"
    /**
     * The four corner values go to setHardness in the same order they arrive; what the returned
     * Int means is decided inside BleControlCenter.
     */
    override fun sendHardnessByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int {
        return BleControlCenter.setHardness(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun sendLiftingByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int {
        return BleControlCenter.setLifting(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun sendHeatingGearByBle(gear: Int): Int {
        return BleControlCenter.setHeatingGear(gear)
    }

    /**
     * The account and password travel over Bluetooth through netConfig, not through the server API
     * used by the methods below.
     */
    override fun sendNetConfig(account: String, password: String): Int {
        return BleControlCenter.netConfig(account, password)
    }

    /**
     * All six values are forwarded to userDevice_bind in the order given; a successful bind
     * triggers the view's generic success() callback, the same one unbind uses.
     */
    override fun userDeviceBind(mac: String, userId: Long, deviceType: String, deviceVersion: String, friendlyName: String, blueName: String) {

        App.app().bpService.userDevice_bind(mac, userId, deviceType, deviceVersion, friendlyName, blueName)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<Long>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<Long>) {
                         ToastUtil.showMessage(t.msg)
                        // Only code 200 counts as success; for example, a response with code 500
                        // still shows its msg but leaves the view untouched.
                        if (t.code==200){
                            mView.success()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                        ToastUtil.showMessage(App.getAppInstance().getString(R.string.requestError))
                    }
                })
    }

    /**
     * The service receives the device id first and the user id second, the reverse of this
     * method's own parameter order.
     */
    override fun userDeviceUnBind(userId: Long, deiceId: String) {
        App.app().bpService.userDevice_unbind(deiceId, userId)
                .compose(RxUtil.io2main())
                .subscribe(object :BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if (t.code == 200){
                            mView.success()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                        ToastUtil.showMessage(App.getAppInstance().getString(R.string.requestError))
                    }
                })
    }

    override fun userDeviceList() {
        // The user id is read from preferences under the key "userId" instead of being passed in,
        // so the list is for whichever id is stored there.
        App.app().bpService.getUserDevices(PreferenceUtils.getLong("userId"))
                .compose(RxUtil.io2main())
                .subscribe(object :BaseObserver<RowsWrapperList<UserDeviceBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<UserDeviceBean>) {
                        // When check rejects the wrapper, the method returns before
                        // setUserDeviceList, so nothing is passed to the view.
                        if(!check(t)) return
                        mView.setUserDeviceList(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                        ToastUtil.showMessage(App.getAppInstance().getString(R.string.requestError))
                    }
                })
    }

    /**
     * 配置压力
     *
     */
    override fun setPressure(leftTop: String?, rightTop:String?, leftBottom: String?, rightBottom: String?, deviceId: Long) {
        // The nullable corner strings and the device id are forwarded unchanged; unlike bind and
        // unbind, success is reported through sendCmdSuccess.
        App.app().bpService.setPressure(leftTop, rightTop, leftBottom, rightBottom, deviceId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if (t.code==200){
                            mView.sendCmdSuccess()
                        }

                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                        ToastUtil.showMessage(App.getAppInstance().getString(R.string.requestError))
                    }
                })

    }

    /**
     * 配置电机强度
     *
     */
    override fun setMotorStrength(leftTop: String?, rightTop: String?, leftBottom: String?, rightBottom: String?, deviceId: Long) {
        // Same flow as setPressure, but against setMotorStrength, with success also reported
        // through sendCmdSuccess.
        App.app().bpService.setMotorStrength(leftTop, leftBottom, rightTop, rightBottom, deviceId)
                .compose(RxUtil.io2main())
                .subscribe(object  :BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if (t.code==200){
                            mView.sendCmdSuccess()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                        ToastUtil.showMessage(App.getAppInstance().getString(R.string.requestError))
                    }
                })
    }
}
