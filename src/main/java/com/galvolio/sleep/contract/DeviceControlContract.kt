/*
 * Defines the device screen's contract. The presenter declares device list, bind and unbind
 * requests, per-corner pressure and motor settings, and commands sent over Bluetooth. The view
 * receives the device list and success callbacks. The generic parameter ties any presenter
 * implementation to a DeviceView.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserDeviceBean

interface DeviceControlContract {

    interface DeviceView : BaseMvpView {

        fun setUserDeviceList(data: List<UserDeviceBean>)

        fun success()

        fun sendCmdSuccess()
    }

    abstract class DevicePresenter : BaseMvpPresenter<DeviceView>() {

        abstract fun userDeviceList()

        abstract fun userDeviceBind(
            mac: String,
            userId: Long,
            deviceType: String,
            deviceVersion: String,
            friendlyName: String,
            blueName: String
        )

        abstract fun userDeviceUnBind(userId: Long, deiceId: String)

        abstract fun setPressure(
            leftTop: String?,
            rightTop: String?,
            leftBottom: String?,
            rightBottom: String?,
            deviceId: Long
        )

        abstract fun setMotorStrength(
            leftTop: String?, rightTop: String?, leftBottom: String?,
            rightBottom: String?, deviceId: Long
        )

        /**
         * The Bluetooth senders return an Int instead of reporting through the view. The
         * four-corner ones take values in the order left top, right top, left bottom, right
         * bottom, as setPressure and setMotorStrength do.
         */
        abstract fun sendHeatingGearByBle(gear: Int): Int

        abstract fun sendNetConfig(account: String, password: String): Int

        abstract fun sendHardnessByBle(
            leftTop: Int,
            rightTop: Int,
            leftBottom: Int,
            rightBottom: Int
        ): Int


        abstract fun sendLiftingByBle(
            leftTop: Int,
            rightTop: Int,
            leftBottom: Int,
            rightBottom: Int
        ): Int
    }
}
