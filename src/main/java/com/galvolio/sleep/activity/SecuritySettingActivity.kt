/*
 * Lets a user reset an account's password. The send-code button asks the presenter for a
 * verification code and starts a countdown. The commit button checks the form and asks the
 * presenter to recover the password. MyHandler runs the countdown through the shared time field.
 * Presenter results come back through the LoginView callbacks.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Button
import com.galvolio.sleep.R
import com.galvolio.sleep.contract.LoginContract
import com.galvolio.sleep.presenter.LoginPresenter
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_security_setting.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserInfoBean
import zzw.library.util.ActivityManager
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * @Description: 安全设置
 */
class SecuritySettingActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {
    private var handler: MyHandler? = null
    private var type = 0
    /**
     * Seconds left in the send-code countdown; MyHandler counts it down and sets it back to 60
     * when the countdown ends.
     */
    private var time = 60

    override fun getLayoutId(): Int {
        // The handler is created here rather than at its declaration; the send-code listener and
        // onDestroy both dereference it with !!.
        handler = MyHandler(this)
        return R.layout.activity_security_setting
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        sendCode.setOnClickListener {
            if (TextUtils.isEmpty(et_account.text.toString())) {
                ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.account_tip))
                return@setOnClickListener
            }

            // Message 0 starts the countdown at once, and the button is disabled so it cannot be
            // pressed again until MyHandler re-enables it.
            handler!!.sendEmptyMessage(0)
            sendCode.isEnabled = false
            // The code type sent is "3" when type is 1 and "2" for any other value.
            val typeStr = if (type == 1) {
                "3"
            } else {
                "2"
            }
            presenter!!.sendCode(et_account.text.toString(), typeStr)
        }

        // The checks run in order: account, code, password, confirmation, then that both passwords
        // match; the first failure shows its toast and nothing is sent.
        btn_commit.setOnClickListener {
            if (TextUtils.isEmpty(et_account.text.toString())) {
                ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.account_tip))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_code.text.toString())) {
                ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.inputCodeTip))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_password.text.toString())) {
                ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.password_tip))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_passwordConfirm.text.toString())) {
                ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.confirmPasswordTip))
                return@setOnClickListener
            }
            if (et_password.text.toString() != et_passwordConfirm.text.toString()) {
                ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.passwordNotFit))
                return@setOnClickListener
            }
            presenter.recoverPassword(
                et_account.text.toString(),
                et_code.text.toString(),
                et_password.text.toString()
            )
        }
        iv_back.setOnClickListener {
            finish()
        }

    }

    override fun initData() {
        et_account.setText(PreferenceUtils.getString("account"))
    }

    override fun onComplete() {
    }

    /**
     * The send-code button is not touched here, so after a failed request it stays disabled until
     * the countdown ends.
     */
    override fun onError() {
        ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.requestError))
    }

    override fun setUserInfo(userInfo: UserInfoBean) {

    }

    /**
     * TOKEN is removed and MainActivity and BasicSettingActivity are finished before LoginActivity
     * starts, so the login screen replaces the signed-in screens.
     */
    override fun success() {
        ToastUtil.showMessage(this@SecuritySettingActivity.getString(R.string.changePwdTip))
        PreferenceUtils.remove("TOKEN")
        ActivityManager.getInstance().finishActivity(MainActivity::class.java)
        ActivityManager.getInstance().finishActivity(BasicSettingActivity::class.java)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed countdown message so it cannot run after the activity is
        // destroyed.
        handler!!.removeCallbacksAndMessages(null)
    }

    /** Counts the send-code button down once per second, then re-enables it. */
    class MyHandler(activity: SecuritySettingActivity) : Handler() {
        /**
         * A weak reference keeps pending delayed messages from holding the activity; onDestroy
         * removes them.
         */
        private val mActivity: WeakReference<SecuritySettingActivity> =
            WeakReference(activity)

        /**
         * While time is above zero, each call lowers it by one, shows it on the button and posts
         * itself again one second later. From 60 the label runs 59 down to 0. The next call
         * restores the label, resets time and enables the button, about 60 seconds after the tap.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mActivity.get()!!.time > 0) {
                mActivity.get()!!.time -= 1
                mActivity.get()!!.findViewById<Button>(R.id.sendCode).text =
                    mActivity.get()!!.time.toString()
                sendEmptyMessageDelayed(0, 1000)
            } else {
                mActivity.get()!!.findViewById<Button>(R.id.sendCode).text =
                    mActivity.get()!!.getString(R.string.sendCode)
                mActivity.get()!!.time = 60
                mActivity.get()!!.findViewById<Button>(R.id.sendCode).isEnabled = true
            }
        }
    }
}
