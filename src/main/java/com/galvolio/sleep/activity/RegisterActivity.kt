/*
 * One form handles both account registration and password recovery, chosen by the type extra.
 * Sending a verification code starts a 60-second countdown on the send button. MyHandler drives it
 * by posting a message to itself each second, while LoginPresenter.sendCode requests the code.
 * Confirm checks that the four fields are filled, in order, and that the two passwords match, then
 * calls register or recoverPassword. The presenter answers through success, which closes the
 * screen, or onError, which shows a tip.
 */
package com.galvolio.sleep.activity

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galvolio.sleep.R
import com.galvolio.sleep.contract.LoginContract
import com.galvolio.sleep.presenter.LoginPresenter
import java.lang.ref.WeakReference
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class RegisterActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {

    /**
     * 0 means registration and 1 means recovery. initData sets it, and both click handlers read
     * it.
     */
    private var type = 0

    /**
     * Seconds left in the countdown. It falls from 60, and MyHandler resets it to 60 when the
     * count ends.
     */
    private var time = 60

    private var handler: MyHandler?=null

    override fun getLayoutId(): Int {
        handler= MyHandler(this)
        return R.layout.activity_register
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this,false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this,false)

        findViewById<TextView>(R.id.sendCode).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_account).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.account_tip))
                    return
                }

                // The countdown starts before the request and whatever its outcome. onError does
                // not stop it, so the button stays disabled until the count ends.
                handler!!.sendEmptyMessage(0)
                findViewById<TextView>(R.id.sendCode).setEnabled(false)
                // The code type is "3" in recovery mode and "2" otherwise.
                presenter!!.sendCode(
                    findViewById<EditText>(R.id.et_account).getText().toString(),
                    if (type==1) "3" else "2"
                )
            }
        })

        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_account).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.account_tip))
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_code).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.inputCodeTip))
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_password).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.password_tip))
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_passwordConfirm).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.confirmPasswordTip))
                    return
                }
                // The passwords are compared only once all four fields are filled, and the match
                // is exact, case included.
                if (findViewById<EditText>(R.id.et_password).getText().toString().equals(
                        findViewById<EditText>(R.id.et_passwordConfirm).getText().toString())){
                    if (type==0){
                        // The two presenter calls take their arguments in different orders:
                        // register takes account, password, code, while recoverPassword takes
                        // account, code, password.
                        presenter.register(findViewById<EditText>(R.id.et_account).getText().toString(),
                            findViewById<EditText>(R.id.et_password).getText().toString(),
                            findViewById<EditText>(R.id.et_code).getText().toString())
                    }else{
                        presenter.recoverPassword(findViewById<EditText>(R.id.et_account).getText().toString(),
                            findViewById<EditText>(R.id.et_code).getText().toString(),
                            findViewById<EditText>(R.id.et_password).getText().toString())
                    }
                }else{
                    ToastUtil.showMessage(getString(R.string.passwordNotFit))
                }
            }
        })

    }

    override fun initData() {
        // If the extra is missing, type defaults to 0, so the screen opens as registration.
        type = getIntent().getIntExtra("type", 0)
        if (type==1) {
            var tv_title = findViewById<TextView>(R.id.tv_title);
            tv_title.text=getString(R.string.findPassword)
            var btn_confirm = findViewById<Button>(R.id.btn_confirm);
            btn_confirm.text=getString(R.string.complete)
            // In recovery mode the account field is pre-filled from the stored account.
            findViewById<EditText>(R.id.et_account).setText(PreferenceUtils.getString("account"));
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onComplete() {

    }

    /**
     * Registration and recovery both end here by closing the form.
     */
    override fun success() {
        finish()
    }

    override fun setUserInfo(userInfo: UserInfoBean) {

    }

    override fun onError() {
        ToastUtil.showMessage(getString(R.string.requestError))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending countdown messages are dropped so the handler does not run after the activity is
        // destroyed.
        handler!!.removeCallbacksAndMessages(null)
    }


    /*********************************倒计时******************************************************/

    class MyHandler(activity: RegisterActivity) : Handler() {
        /**
         * The activity is held weakly so queued delayed messages do not keep it alive.
         */
        private val mActivity: WeakReference<RegisterActivity>

        /**
         * Each message lowers time by one, shows it and posts the next message; at zero the label
         * comes back and the button is enabled again. For example, starting from 60, 59 shows at
         * once and 0 shows 59 seconds later. The label returns one second after that.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mActivity.get()!!.time > 0) {
                mActivity.get()!!.time = mActivity.get()!!.time - 1
                mActivity.get()!!.findViewById<TextView>(R.id.sendCode).setText(mActivity.get()!!.time.toString())
                //递归1秒后执行
                sendEmptyMessageDelayed(0, 1000)
            } else {
                mActivity.get()!!.findViewById<TextView>(R.id.sendCode).setText(
                    mActivity.get()!!.getString(R.string.sendCode)
                )
                mActivity.get()!!.time = 60
                mActivity.get()!!.findViewById<TextView>(R.id.sendCode).setEnabled(true)
            }
        }

        init {
            mActivity = WeakReference(activity)
        }
    }
}
