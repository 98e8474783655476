/*
 * Shows either the user agreement or the privacy policy in a WebView. The integer type extra from
 * the caller chooses which, and both the title and the page address follow that choice.
 */
package com.galvolio.sleep.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvolio.sleep.R
import zzw.library.util.StatusBarUtil

/**
 * 用户协议/隐私政策
 */
class AgreementActivity : AppCompatActivity() {
    /**
     * 0 selects the user agreement; any other value selects the privacy policy.
     */
    private var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //不指定屏幕方向
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        //屏幕常亮
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_agreement)
        // Throws if the theme gives no action bar; the layout has its own back button.
        supportActionBar!!.hide()// 隐藏actionbar
        initView()
    }

    private fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        // A missing extra defaults to 0, so opening this screen without one shows the user
        // agreement.
        type = intent.getIntExtra("type", 0)
        if (type == 0) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.agreement)
            findViewById<WebView>(R.id.web_html).loadUrl("http://www.app-host.example/userProtocol.html")
        } else {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.privacyPolicy)
            // Every value other than 0 lands here, not only the 1 sent by AboutActivity.
            findViewById<WebView>(R.id.web_html)
                .loadUrl("http://www.app-host.example/privacy.html")
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
