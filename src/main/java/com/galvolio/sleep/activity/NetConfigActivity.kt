/*
 * Lets the user send a Wi-Fi name and password to the device held in DeviceBean, then waits for
 * that device to report that it joined the network. initView fills in the SSID of the phone's
 * current Wi-Fi, and initData wires the back, clear, show-password and commit buttons. Commit
 * hands both strings to DevicePresenter.sendNetConfig and leaves a loading dialog up. The answer
 * arrives as a BleEvent on the EventBus, which the activity joins in getLayoutId and leaves in
 * onDestroy.
 */
package com.galvolio.sleep.activity

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.DevicePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class NetConfigActivity:BaseMvpActivity<DevicePresenter>() {

    /**
     * False at start. Only the eye button flips it, and that button swaps the icon and the
     * transformation in the same branch, so the three stay in step.
     */
    private var showPwd = false

    override fun getLayoutId(): Int {
        // The isRegistered guard stops a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        return R.layout.activity_net_config
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this,false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this,false)

        val wifiMgr: WifiManager =application.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The SSID of the current connection comes back wrapped in double quotes when it is a
        // readable name, so a quoted HomeNet becomes plain HomeNet after the replace below.
        val wifiInfo: WifiInfo = wifiMgr.getConnectionInfo()
        var wifiName=wifiInfo.ssid
        wifiName=wifiName.replace("\"","")
        wifiName=wifiName.replace("\"","")
        findViewById<EditText>(R.id.et_ssid).setText(wifiName)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_empty).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_ssid).setText("")
            }
        })

        findViewById<ImageView>(R.id.iv_eyes).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again.
                if (!showPwd){
                    findViewById<ImageView>(R.id.iv_eyes).setImageResource(R.mipmap.eyes_open)
                    findViewById<EditText>(R.id.et_password).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    showPwd = true
                }else{
                    findViewById<ImageView>(R.id.iv_eyes).setImageResource(R.mipmap.eyes_closed)
                    findViewById<EditText>(R.id.et_password).setTransformationMethod(PasswordTransformationMethod.getInstance())
                    showPwd = false
                }
            }
        })

        findViewById<Button>(R.id.btn_commit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks stop at the first empty field, so one tap shows at most one tip.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_ssid).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.ssidTip))
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_password).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.pwdTip))
                    return
                }

                // With no bleDevice recorded, nothing is sent. bleConEvent sets this field to null
                // on a disconnect.
                if (DeviceBean.getInstance().bleDevice!=null){
                    presenter.sendNetConfig(findViewById<EditText>(R.id.et_ssid).getText().toString(),
                        findViewById<EditText>(R.id.et_password).getText().toString())
                    // Only bleConEvent closes this dialog: on a connected event with wifiState 1,
                    // or on a disconnect.
                    showLoadingDialog(getString(R.string.netting))
                }else{
                    ToastUtil.showMessage(getString(R.string.connectDevice))
                }
            }
        })
    }

    /**
     * This runs on the main thread so it can touch the dialog and finish the activity. A connected
     * event whose wifiState is anything but 1 changes nothing, and the dialog stays up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect){
            if (DeviceBean.getInstance().wifiState==1){
                hideLoadingDialog()
                finish()
            }
        }else{
            // A disconnect clears the device, so the next commit asks to reconnect instead of
            // sending, and ends the wait for the bed to join the network.
            DeviceBean.getInstance().bleDevice=null
            hideLoadingDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus delivering events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
