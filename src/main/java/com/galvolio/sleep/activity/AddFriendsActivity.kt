/*
 * Lets the user find another user, by typed search or by scanning a QR code, and send them a
 * family request. It also shows the user's own ID and a QR code made from it. Both kinds of search
 * go to the presenter, which answers through setUserInfo. A non-empty answer hides the scan and ID
 * area and shows the result list. Tapping an item's apply view calls addFamily. success() puts the
 * starting layout back and empties the list.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvolio.sleep.R
import com.galvolio.sleep.adapter.UserAdapter
import com.galvolio.sleep.contract.FamilyCommunityContract
import com.galvolio.sleep.presenter.FamilyCommunityPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.integration.android.IntentIntegrator
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.util.ZxingUtils

/**
 * 添加好友
 */
class AddFriendsActivity : BaseMvpActivity<FamilyCommunityPresenter>(),
    FamilyCommunityContract.FamilyView {

    /**
     * Given to UserAdapter when it is built. Afterwards the list is only cleared and refilled in
     * place, each time followed by notifyDataSetChanged.
     */
    private var data = arrayListOf<UserInfoBean>()
    private var mAdapter: UserAdapter = UserAdapter(data)
    /**
     * Read once when the activity is created. It is the requester id in addFamily and the text
     * encoded in this screen's QR code.
     */
    private var userId: Long = PreferenceUtils.getLong("userId")

    override fun getLayoutId(): Int {
        return R.layout.activity_add_friends
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_scan).setOnClickListener {
            //二维码扫码
            val intentIntegrator = IntentIntegrator(this)
            intentIntegrator.setOrientationLocked(false) // 扫描界面方向不锁定
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE) //二维码
            intentIntegrator.captureActivity = ZxingScanActivity::class.java //指定打开Acticity
            intentIntegrator.setPrompt("请扫描二维码") //底部的提示文字，如果不设置，就是默认的
            intentIntegrator.setCameraId(0) // 前置或者后置摄像头
            intentIntegrator.setBeepEnabled(true)
            // The scanner's answer comes back through onActivityResult below.
            intentIntegrator.initiateScan()
        }
        findViewById<Button>(R.id.btn_search).setOnClickListener {
            // Blank input shows a prompt and returns, so the presenter is never called with an
            // empty term.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_find).text.toString())) {
                ToastUtil.showMessage("请输入搜索条件")
                return@setOnClickListener
            }
            hideSoftKeyboard(this)
            // A typed search passes null for the numeric id; a scan passes the id and null for the
            // text.
            presenter.searchUser(null, findViewById<EditText>(R.id.et_find).text.toString())
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rv_data_list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_data_list).layoutManager = LinearLayoutManager(this)
        // Only clicks on tv_apply are handled, and position indexes data. For example, tapping the
        // second row sends data[1].userId as the target.
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            when (view!!.id) {
                R.id.tv_apply //申请加入
                -> {
                    presenter.addFamily(userId, data[position].userId)
                }
            }
        }
        // The QR code holds the user id as decimal text, the same form that onActivityResult turns
        // back into a number with toLong when another device scans it.
        val bitmap = ZxingUtils.createQRCode(userId.toString())
        findViewById<ImageView>(R.id.iv_qrCode).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.tv_id).text = "ID:${userId}"
    }

    override fun setMyFamily(data: List<UseFamilyBean>) {
        TODO("Not yet implemented")
    }

    override fun setMyApplyFamily(data: List<UseFamilyBean>) {
        TODO("Not yet implemented")
    }

    override fun setUserInfo(data: List<UserInfoBean>) {
        // An empty result leaves the screen unchanged and shows no message.
        if (data.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rv_data_list).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_scan).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_mail).visibility = View.GONE
            findViewById<TextView>(R.id.tv_id).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_qrCode).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            this.data.clear()
            this.data.addAll(data)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that are not the scanner's, so those only
        // reach super.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            // Null contents means the scan was cancelled or read nothing.
            if (scanResult.contents == null) {
                ToastUtil.showMessage(getString(R.string.scanTip2))
            } else {
                val result: String = scanResult.contents
                // Non-numeric QR text makes toLong throw; no search runs and scanTip2 is shown.
                try {
                    presenter.searchUser(result.toLong(), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showMessage(getString(R.string.scanTip2))
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Resets the screen to its starting state: clears the search box, shows the scan, ID, QR and
     * tip views again, then hides and empties the result list.
     */
    override fun success() {
        findViewById<EditText>(R.id.et_find).setText("")
        findViewById<RelativeLayout>(R.id.rl_scan).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_mail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_id).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_qrCode).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_data_list).visibility = View.GONE
        data.clear()
        mAdapter.notifyDataSetChanged()
    }
}
