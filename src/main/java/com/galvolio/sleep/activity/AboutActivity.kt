/*
 * Shows the about screen. onCreate sets the window up, and the views are then wired: two rows open
 * AgreementActivity with a type extra of 0 or 1, the back button finishes, and a label shows the
 * installed package's version name.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvolio.sleep.R
import zzw.library.util.StatusBarUtil

/**
 * 关于
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //不指定屏幕方向
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        //屏幕常亮
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // setContentView must run before initView, because every findViewById there looks in this
        // layout; if it ran later, the listener calls would throw on a null view.
        setContentView(R.layout.activity_about)
        // The double-bang throws if the theme gives no action bar; the layout draws its own back
        // button instead.
        supportActionBar!!.hide()// 隐藏actionbar
        initView()
    }

    private fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        findViewById<RelativeLayout>(R.id.rl_1).setOnClickListener {
            // The type extra picks the page AgreementActivity loads: 0 here for the user
            // agreement, 1 below for the privacy policy.
            startActivity(Intent(this, AgreementActivity::class.java).apply {
                putExtra("type", 0)
            })
        }
        findViewById<RelativeLayout>(R.id.rl_2).setOnClickListener {
            startActivity(Intent(this, AgreementActivity::class.java).apply {
                putExtra("type", 1)
            })
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Flag 0 asks for no extra package data, since only versionName is read; a version of 1.2
        // shows as 当前版本1.2, with no space.
        val info = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.tv_version).text = "当前版本" + info.versionName
    }
}
