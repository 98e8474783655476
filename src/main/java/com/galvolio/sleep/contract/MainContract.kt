/*
 * Pairs the main view with a presenter that exposes only the two four-corner Bluetooth commands,
 * lifting and hardness, with the same signatures and Int result as in DeviceControlContract.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView

interface MainContract {

    interface MainView : BaseMvpView {

        fun sendCmdSuccess()
    }

    abstract class MainPresenter : BaseMvpPresenter<MainView>() {

        abstract fun sendLiftingByBle(
            leftTop: Int,
            rightTop: Int,
            leftBottom: Int,
            rightBottom: Int
        ): Int

        abstract fun sendHardnessByBle(
            leftTop: Int,
            rightTop: Int,
            leftBottom: Int,
            rightBottom: Int
        ): Int
    }
}
