/*
 * Signs a user in with account and password. It prefills the fields from preferences, then
 * requires a non-empty account, a non-empty password and a ticked agreement box before asking the
 * presenter to log in. A successful login triggers a second request for the user profile.
 * setUserInfo stores the id, avatar, phone and nickname in preferences and opens the main screen.
 * The loading dialog is shown before the login request and hidden by onComplete or by setUserInfo.
 * Links open the agreement and registration screens with a type extra.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.galvolio.sleep.R
import com.galvolio.sleep.contract.LoginContract
import com.galvolio.sleep.presenter.LoginPresenter
import kotlinx.android.synthetic.main.activity_login.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * 登录界面
 */
class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.LoginView {
    /**
     * This starts false, so the first tap on the eye icon reveals the password and the next tap
     * masks it again.
     */
    private var showPwd = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        et_account.setText(PreferenceUtils.getString("account"))
        // The password is read back even though every login attempt below removes that key.
        et_password.setText(PreferenceUtils.getString("password"))
    }

    override fun initData() {
        btn_login.setOnClickListener {
            if (TextUtils.isEmpty(et_account.text.toString())) {
                ToastUtil.showMessage(getString(R.string.account_tip))
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_password.text.toString())) {
                ToastUtil.showMessage(getString(R.string.password_tip))
                return@setOnClickListener
            }

            // The checks run in the order account, password, agreement. The first one that fails
            // shows its toast and stops the click.
            if (!check.isChecked) {
                ToastUtil.showMessage(getString(R.string.agreement_tip))
                return@setOnClickListener
            }

            // The account is saved before the request is made, so it is remembered even when the
            // login fails.
            PreferenceUtils.putString("account", et_account.text.toString())
            PreferenceUtils.remove("password")

            // The dialog stays up until onComplete or setUserInfo hides it.
            showLoadingDialog("")
            presenter.loginByPassword(et_account.text.toString(), et_password.text.toString())
        }


        iv_empty.setOnClickListener { et_account.setText("") }

        iv_eyes.setOnClickListener {
            if (!showPwd) {
                iv_eyes.setImageResource(R.mipmap.eyes_open)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                showPwd = true
            } else {
                iv_eyes.setImageResource(R.mipmap.eyes_closed)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                showPwd = false
            }
        }

        // AgreementActivity and RegisterActivity each receive a type extra. The agreement and
        // register links send 0, and the privacy and forgotten-password links send 1.
        tv_agreement.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }

        tv_privacy.setOnClickListener {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        tv_forgetPwd.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        tv_register.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
    }

    /**
     * A successful login does not open the main screen directly. It requests the profile, whose
     * result arrives in setUserInfo.
     */
    override fun success() {
        presenter.getUserInfo()
    }

    /**
     * This callback only shows a toast and does not hide the loading dialog itself.
     */
    override fun onError() {
        ToastUtil.showMessage(getString(R.string.requestError))
    }

    override fun onComplete() {
        hideLoadingDialog()
    }

    override fun setUserInfo(userInfo: UserInfoBean) {
        hideLoadingDialog()

        val userId = userInfo.getUserId()
        PreferenceUtils.putLong("userId", userId)
        PreferenceUtils.putString("headImg", userInfo.avatar)
        PreferenceUtils.putString("phoneNumber", userInfo.phonenumber)
        PreferenceUtils.putString("nickName", userInfo.nickName)

        // Calling finish removes the login screen from the back stack, so pressing back on the
        // main screen does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }



}
