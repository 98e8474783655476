/*
 * Pairs a feedback view with its presenter, which submits feedback text with an optional image and
 * uploads a file, returning the upload result through upLoadSuccess.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.FileUploadBean

interface FeedbackContract {

    interface FeedbackView : BaseMvpView {

        fun success()

        fun upLoadSuccess(data: FileUploadBean)
    }

    abstract class FeedbackPresenter : BaseMvpPresenter<FeedbackView>() {

        abstract fun feedback(content: String, img: String?, type: String)

        abstract fun fileUpload(file: String)

    }
}
