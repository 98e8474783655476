/*
 * Sends profile changes and friend-list requests for the user center screen through
 * App.app().bpService. Each reply is handled by a BaseObserver built with mCompositeDisposable.
 * Successful replies either notify the view, store a returned image URL in preferences, or pass a
 * checked friend list to the view. Stream failures are shown as a toast only in updateUser;
 * elsewhere they are just logged under "userCenter".
 */
package com.galvolio.sleep.presenter

import android.app.Activity
import android.util.Log

import com.galvolio.sleep.contract.UserCenterContract
import com.galvolio.sleep.utils.BaseObserver

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zzw.library.App
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class UserCenterPresenter : UserCenterContract.UserCenterPresenter() {

    private val tag = "userCenter"

    /**
     * The view hears only about success. A non-200 reply toasts its msg, and a failed stream
     * toasts the exception message.
     */
    override fun updateUser(userId: Long, nickName: String) {
        App.app().bpService.updateUser(userId, nickName)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<String>) {

                        if (t.code == 200) {
                            mView!!.success()
                        } else {
                            ToastUtil.showMessage(t.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage(e.message)
                    }
                })
    }

    /**
     * mView is cast to Activity for io2mainLoad, so the view must be an Activity or a
     * ClassCastException is thrown before the upload starts. The path is opened as a File twice,
     * once for the body and once for its name. The part is sent under the form field "avatarfile"
     * with media type multipart/form-data.
     */
    override fun updateHeadImg(file: String) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(file))
        val body = MultipartBody.Part.createFormData("avatarfile", File(file).name, requestFile)
        App.app().bpService.avatar(body)
                .compose(RxUtil.io2mainLoad(mView as Activity))
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        if (t.code == 200) {
                            // The new imgUrl is stored under "headImg" only on code 200, while the
                            // msg toast appears for every reply.
                            PreferenceUtils.putString("headImg", t.imgUrl)
                        }
                        ToastUtil.showMessage(t.msg)
                    }

                    override fun onError(e: Throwable) {
                        Log.v(tag, "error====" + e.message)
                    }
                })
    }

    /**
     * Friends come back as a RowsWrapperList of UserFriendListBean.UserFriend and reach setFriends
     * only when check(t) passes. Errors are only logged.
     */
    override fun getMyFriends(userId: Long) {
        App.app().bpService.getMyFriends(userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UserFriendListBean.UserFriend>>(mCompositeDisposable) {
                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapperList<UserFriendListBean.UserFriend>) {
                        if (!check(t)) return
                        mView.setFriends(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.v(tag, "error====" + e.message)
                    }
                })
    }
}
