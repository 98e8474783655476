/*
 * Collects a written question, refuses to send it while the text box is empty, and hands non-empty
 * text to the presenter. When the presenter reports success through the view callback, the screen
 * closes itself.
 */
package com.galvolio.sleep.activity

import android.text.TextUtils
import com.galvolio.sleep.R
import com.galvolio.sleep.contract.FeedbackContract
import com.galvolio.sleep.presenter.FeedbackPresenter
import kotlinx.android.synthetic.main.activity_feedback.*
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.FileUploadBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * 问题反馈界面
 */
class FeedbackActivity : BaseMvpActivity<FeedbackPresenter>(), FeedbackContract.FeedbackView {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
        btn_commit.setOnClickListener {
            // TextUtils.isEmpty only rejects null or zero-length text, so a question made only of
            // spaces still passes and is sent.
            if (TextUtils.isEmpty((et_question.text.toString()))) {
                ToastUtil.showMessage(getString(R.string.questionTip))
                return@setOnClickListener
            }
            // The text is read from the field again instead of reusing the checked value, and the
            // second argument carries no attachment.
            presenter.feedback(et_question.text.toString(), null, "1")
        }
    }

    override fun success() {
        finish()
    }

    override fun upLoadSuccess(data: FileUploadBean) {

    }


}
