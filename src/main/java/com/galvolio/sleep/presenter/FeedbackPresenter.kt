/*
 * Sends user feedback and uploads a file for the feedback screen. feedback posts the content,
 * optional image string and type together with the user id read from preferences. fileUpload wraps
 * a local path in a multipart part and hands the returned FileUploadBean to upLoadSuccess when
 * code is 200.
 */
package com.galvolio.sleep.presenter

import android.app.Activity
import android.util.Log

import com.galvolio.sleep.contract.FeedbackContract
import com.galvolio.sleep.utils.BaseObserver

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.bean.FileUploadBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class FeedbackPresenter : FeedbackContract.FeedbackPresenter() {
    private val tag = "personCenter"

    /**
     * img may be null and is forwarded as is, so feedback can be sent without an image.
     */
    override fun feedback(content: String, img: String?, type: String) {
        App.app().bpService.feedback(content,img,PreferenceUtils.getLong("userId"),type)
                .compose(RxUtil.io2main())
                .subscribe(object  :BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        // This throws if mView is null.
                        if(t.code ==200)  mView!!.success()
                    }

                    override fun onError(e: Throwable) {
                        // Errors are logged at verbose level only; no message is shown.
                        Log.v(tag, "error====${e.message}")
                    }

                })
    }

    override fun fileUpload(file: String) {
        // The file is not opened here; OkHttp reads it when the request body is written.
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))

        // The part is named "file" and carries only the file's own name, so /sdcard/a/pic.jpg is
        // sent as pic.jpg.
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", File(file).name, requestFile)

        App.app().bpService.fileUpload(body)
                .compose(RxUtil.io2mainLoad(mView as Activity))
                .subscribe(object : BaseObserver<FileUploadBean>(mCompositeDisposable) {
                    override fun onNext(t: FileUploadBean) {
                        if(t.code ==200) {
                                mView!!.upLoadSuccess(t)

                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.v(tag, "error====${e.message}")
                    }

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                })
    }
}
