/*
 * Scans for Bluetooth LE devices, lists them and connects to the one tapped. Once connected, it
 * opens the bind screen if that device's name is not among the user's bound devices. Scan results
 * arrive through MyBleScanCallback, which fills deviceList (the list ScannerAdapter draws) and
 * shows the empty views when nothing is found. A scan starts on each window focus gain and on each
 * pull-to-refresh. The result of a connection comes back as a BleEvent over EventBus. That
 * subscription is registered in getLayoutId and removed in finish or onDestroy. The bound-device
 * list comes from the presenter through setUserDeviceList.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvolio.sleep.R
import com.galvolio.sleep.adapter.ScannerAdapter
import com.galvolio.sleep.contract.DeviceControlContract
import com.galvolio.sleep.presenter.DevicePresenter
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_scan_ble.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.App
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.bean.UserDeviceBean
import zzw.library.util.StatusBarUtil

class ScanBleActivity : BaseMvpActivity<DevicePresenter>(), DeviceControlContract.DeviceView {

    /**
     * Shared by object with the adapter, so it must be mutated in place and then followed by a
     * notify call.
     */
    private var deviceList = ArrayList<BleDevice>()
    private var mAdapter : ScannerAdapter = ScannerAdapter(R.layout.item_scan_devices, deviceList)
    /**
     * The name of the last tapped row. It stays empty until a tap, and bleConEvent ignores connect
     * events while it is empty, so a connection not started from this list does not close the
     * screen.
     */
    private var deviceName : String = ""
    private var userDeviceList = ArrayList<UserDeviceBean>()

    /**
     * Delivered on the main thread, so it may update views and start activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            //连接上了,判断是否绑定该设备
            if (TextUtils.isEmpty(deviceName)) {
                return
            }
            // Matches by name only. If setUserDeviceList has not delivered yet, the list is empty
            // and the bind screen opens even for a bound device.
            val filterList = userDeviceList.filter { it.blueName == deviceName }
            if (filterList.isEmpty()) {
                startActivity(Intent(this, BindDeviceActivity::class.java))
            }
            // The scan screen closes on every connect event that gets this far, whether or not the
            // bind screen was opened.
            finish()
        } else {
            // On disconnect, the shared device is cleared, so the next onScanStarted no longer
            // puts it at the top of the list.
            DeviceBean.getInstance().bleDevice = null
        }
        mAdapter.notifyDataSetChanged()
    }



    override fun getLayoutId(): Int {
        // EventBus throws if the same subscriber registers twice, so registration is guarded in
        // case this is called again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        return R.layout.activity_scan_ble
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        //检测蓝牙设备
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "当前设备不支持该蓝牙版本", Toast.LENGTH_SHORT).show()
        }
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth()
        }

        // The title shows the name of the device already held in DeviceBean, if there is one.
        if (DeviceBean.getInstance().bleDevice == null) {
            tv_title.text = getString(R.string.scanBle)
        } else {
            tv_title.text = DeviceBean.getInstance().bleDevice.name
        }
        //获取用户绑定设备
        presenter.userDeviceList()
    }

    override fun initData() {
        swipe_refresh_layout.setColorSchemeResources(R.color.color0054FF)
        swipe_refresh_layout.setOnRefreshListener {
            scan()
        }
        //返回
        iv_back.setOnClickListener {
            finish()
        }
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(this)
        mAdapter.setOnItemClickListener { _, _, position ->
            this.deviceName = deviceList[position].name
            if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan()
            }
            if (DeviceBean.getInstance().bleDevice != null) {
                Log.d("scan", "断开连接")
                BleManager.getInstance().disconnect(DeviceBean.getInstance().bleDevice)
            }

            // A row whose name matches the held device returns here after the disconnect above,
            // without a new connect. So tapping the connected device only disconnects it.
            if (DeviceBean.getInstance().bleDevice != null) {
                if (DeviceBean.getInstance().bleDevice.name == deviceList[position].name) {
                    Log.d("scan", "断开连接")
                    BleManager.getInstance().disconnect(DeviceBean.getInstance().bleDevice)
                    return@setOnItemClickListener
                }
            }
            showLoadingDialog("连接中...")
            App.instance.connect(deviceList[position])
        }

    }


    private fun scan() {
        iv_empty.visibility = View.GONE
        tv_empty.visibility = View.GONE
        // Each scan gets a new callback, and each callback holds its own weak reference to this
        // screen.
        BleManager.getInstance().scan(MyBleScanCallback(this))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Every focus gain starts a new scan. Until Bluetooth reports enabled, after the
        // enableBluetooth request in initView, this looks again every 500 ms without holding the
        // main thread.
        swipe_refresh_layout.isRefreshing = true
        if (!BleManager.getInstance().isBlueEnable) {
            swipe_refresh_layout.postDelayed({ onWindowFocusChanged(hasFocus) }, 500)
            return
        }
        scan()
    }

    /**
     * Holds the activity weakly. It is read again on each callback, which does nothing once the
     * activity is gone.
     */
    class MyBleScanCallback(mActivity : ScanBleActivity) : BleScanCallback() {
        var cActivity: WeakReference<ScanBleActivity> = WeakReference(mActivity)
        val activity: ScanBleActivity? get() = cActivity.get()
        override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {

            activity?.let { activity ->
                Log.d("scan", "扫描结束")
                // Stops the spinner. The empty views appear only if the list ended with no rows at
                // all, including the held device.
                activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                if (activity.deviceList.size == 0) {
                    activity.findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                }
            }
        }

        override fun onScanStarted(success: Boolean) {

            activity?.let { activity ->
                Log.d("scan", "扫描开始")
                // Clears the results of earlier scans, then puts the held device first, so it is
                // listed even when this scan does not report it.
                activity.deviceList.clear()
                if (DeviceBean.getInstance().bleDevice != null) {
                    activity.deviceList.add(DeviceBean.getInstance().bleDevice)
                }
                activity.mAdapter.notifyDataSetChanged()
            }
        }

        override fun onScanning(bleDevice: BleDevice?) {
            activity?.let { activity ->
                if (bleDevice == null) {
                    return
                }
                // Devices without a name are never listed, because a tap relies on the name for
                // deviceName.
                if (bleDevice.name != null) {
                    activity.deviceList.add(bleDevice)
                    // Signals only the appended row. For example, with 3 rows the new device goes
                    // to index 3, which is size 4 minus 1.
                    activity.mAdapter.notifyItemInserted(activity.deviceList.size-1)
                }
            }
        }

    }

    override fun sendCmdSuccess() {

    }

    override fun success() {

    }

    override fun finish() {
        // Unregisters as soon as the screen starts closing, so no further connect events reach it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.finish()
    }
    override fun setUserDeviceList(data: List<UserDeviceBean>) {
        // Appends rather than replaces. The entries are only used in the name filter in
        // bleConEvent, so a repeated entry does not change its outcome.
        userDeviceList.addAll(data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed without finish (a configuration change) unregisters here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Stops a scan still running, so no more results arrive for this screen.
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
    }

}
