/*
 * Binds a device to the current user under a name typed on this screen. The other bind values are
 * read from PreferenceUtils: MAC, userId, DEVICE_VERSION and DEVICE_NAME. The screen closes when
 * the presenter reports success, and the other view callbacks do nothing.
 */
package com.galvolio.sleep.activity

import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.galvolio.sleep.R
import com.galvolio.sleep.contract.DeviceControlContract
import com.galvolio.sleep.presenter.DevicePresenter
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserDeviceBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * 绑定设备
 */
class BindDeviceActivity : BaseMvpActivity<DevicePresenter>(), DeviceControlContract.DeviceView {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_device
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            // A blank name stops here with a hint. The stored values are sent without any check.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_deviceName).text.toString())) {
                ToastUtil.showMessage(getString(R.string.deviceNameTip))
                return@setOnClickListener
            }
            // Argument order: stored MAC, user id, the fixed string "1", stored device version,
            // typed name, then stored DEVICE_NAME.
            presenter.userDeviceBind(
                PreferenceUtils.getString("MAC"), PreferenceUtils.getLong("userId"),
                "1", PreferenceUtils.getString("DEVICE_VERSION"),
                findViewById<EditText>(R.id.et_deviceName).text.toString(),
                PreferenceUtils.getString("DEVICE_NAME")
            )
        }
    }

    override fun sendCmdSuccess() {
    }

    /**
     * Closes the screen when the presenter reports success, going back to whichever screen opened
     * it.
     */
    override fun success() {
        finish()
    }

    override fun setUserDeviceList(data: List<UserDeviceBean>) {
    }
}
