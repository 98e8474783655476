/*
 * Passes four-corner hardness and lifting values from the main screen straight to BleControlCenter
 * and returns the Int that call gives back.
 */
package com.galvolio.sleep.presenter

import com.galvolio.sleep.ble.BleControlCenter
import com.galvolio.sleep.contract.MainContract

class MainPresenter : MainContract.MainPresenter() {

    override fun sendHardnessByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int {
        return BleControlCenter.setHardness(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun sendLiftingByBle(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): Int {
        return BleControlCenter.setLifting(leftTop, rightTop, leftBottom, rightBottom)
    }

}
