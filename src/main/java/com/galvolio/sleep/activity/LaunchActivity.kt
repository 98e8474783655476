/*
 * Shows the launch image full screen, then opens the next screen either after a 1.5-second delay
 * or as soon as the screen stops, whichever happens first. A non-empty saved TOKEN preference
 * leads to the main screen, and an empty or missing one leads to login. The isOpened flag makes
 * sure only one of the two paths starts a screen.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.galvolio.sleep.R
import zzw.library.util.PreferenceUtils

/**
 * 启动界面
 */
class LaunchActivity : AppCompatActivity() {
    private var ivMain: ImageView? = null
    private var mOpenRunnable: Runnable? = null
    /**
     * The delayed runnable and onStop both call openNextPage. This flag stops the second call from
     * starting another screen.
     */
    private var isOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        bindView()
    }

    private fun bindView() {
        ivMain = ImageView(this)
        ivMain!!.setImageResource(R.mipmap.ic_launch2)

        ivMain!!.scaleType = ImageView.ScaleType.CENTER_CROP
        setContentView(ivMain)
        mOpenRunnable = Runnable {
            openNextPage()
        }
        // The delay is in milliseconds. The runnable is posted on the image view so that onStop
        // can cancel it with removeCallbacks on the same view.
        ivMain!!.postDelayed(mOpenRunnable, 1500)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the splash early cancels the pending open and navigates at once. Calling finish
        // also leads to onStop, and isOpened turns that later call into a no-op.
        ivMain!!.removeCallbacks(mOpenRunnable)
        openNextPage()
    }

    private fun openNextPage() {
        if (isOpened) {
            return
        }
        if (!TextUtils.isEmpty(PreferenceUtils.getString("TOKEN"))) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            // Only the login path sets single-top and a fade transition. The main-screen path uses
            // the default launch.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        finish()
        isOpened = true
    }
}
