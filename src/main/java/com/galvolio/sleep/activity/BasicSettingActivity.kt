/*
 * Settings hub that opens the personal info, security, feedback and about screens and can log out.
 * Logging out removes the stored TOKEN and starts LoginActivity. It then has ActivityManager
 * finish MainActivity and finally finishes this screen itself.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.galvolio.sleep.R
import com.galvolio.sleep.presenter.UserCenterPresenter
import zzw.library.base.BaseMvpActivity
import zzw.library.util.ActivityManager
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil

/**
 * 基础设置
 */
class BasicSettingActivity : BaseMvpActivity<UserCenterPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_basic_setting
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
        findViewById<RelativeLayout>(R.id.rl_personInfo).setOnClickListener {
            //跳转个人信息设置
            startActivity(Intent(this, PersonalInfoActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_security).setOnClickListener {
            //跳转安全设置页面
            startActivity(Intent(this, SecuritySettingActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            //跳转意见反馈页面
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            //跳转关于页面
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<Button>(R.id.btn_exit).setOnClickListener {
            //退出
            PreferenceUtils.remove("TOKEN")
            // LoginActivity is started before the other screens are finished, so the task always
            // has an activity to show.
            startActivity(Intent(this, LoginActivity::class.java))
            // finish() only ends this screen, so MainActivity, which is still open behind it, is
            // closed through ActivityManager.
            ActivityManager.getInstance().finishActivity(MainActivity::class.java)
            finish()
        }
    }
}
