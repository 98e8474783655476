/*
 * Runs the login screen's server calls. Each method gets a request from App.app().bpService and
 * passes it through RxUtil.io2main(). It then subscribes an anonymous BaseObserver built with
 * mCompositeDisposable. Results reach the view through mView: success() after a reply with code
 * 200, onError() when the stream fails, and setUserInfo() for profile data. Both login paths save
 * the reply's data under the preference key "TOKEN" before calling success(), so the token is
 * stored by the time the view reacts.
 */
package com.galvolio.sleep.presenter

import android.util.Log

import com.galvolio.sleep.contract.LoginContract
import com.galvolio.sleep.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.UserInfoBean
import zzw.library.http.api.RowsWrapper
import zzw.library.util.PreferenceUtils
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class LoginPresenter : LoginContract.LoginPresenter() {

    /**
     * Log tag used by every onComplete trace in this presenter.
     */
    private val tag = "login"

    /**
     * Asks the server to send an SMS code to account, with type passed through unchanged. Any
     * reply that arrives is shown as a toast whatever its code, and the view gets no success
     * callback. Only a failed stream reaches mView.onError(), after a fixed failure toast.
     */
    override fun sendCode(account: String, type: String) {
        App.app().bpService.sendSms(account, type).compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage("短信发送失败，请稍后重试")
                        mView!!.onError()
                    }
                })
    }

    //短信验证码登录
    override fun loginBySms(account: String, code: String) {
        // Follows the same steps as loginByPassword, except that onComplete here does not notify
        // the view.
        App.app().bpService.loginBySms2(account, code).compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage(e.message)
                        mView!!.onError()
                    }

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        // Only code 200 counts as success. A reply with code 500, for example,
                        // shows its msg and calls neither success() nor onError(), so the view is
                        // left as it was.
                        if (t.code == 200) {
                            // The token is written before success() so that whatever the view
                            // starts next can already read it from preferences.
                            PreferenceUtils.putString("TOKEN", t.data)
                            mView!!.success()
                        } else {
                            ToastUtil.showMessage(t.msg)
                        }
                    }
                })
    }

    /**
     * Of the login calls, only this one also calls mView.onComplete() when the stream ends. The
     * view therefore hears about completion after either success() or a non-200 toast.
     */
    override fun loginByPassword(account: String, password: String) {
        App.app().bpService.login(account, password)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                    override fun onError(e: Throwable) {
                        ToastUtil.showMessage(e.message)
                        mView!!.onError()
                    }

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                        mView.onComplete()
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        if (t.code == 200) {
                            PreferenceUtils.putString("TOKEN", t.data)
                            mView!!.success()
                        } else {
                            ToastUtil.showMessage(t.msg)
                        }
                    }
                })
    }


    /**
     * Takes no arguments and fetches the current user's profile. A failed stream calls onError()
     * without any toast.
     */
    override fun getUserInfo() {
        val bpService = App.app().bpService
        bpService.userInfo.compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<UserInfoBean>>(mCompositeDisposable) {
                    override fun onError(e: Throwable) {
                        mView!!.onError()
                    }

                    override fun onNext(t: RowsWrapper<UserInfoBean>) {
                        // When check(t) returns false the reply is dropped and setUserInfo is not
                        // called.
                        if (!check(t)) return
                        mView!!.setUserInfo(t.data)
                    }

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }
                })
    }

    /**
     * The service receives phone, password, code in that order, which differs from
     * recoverPassword's phone, code, password.
     */
    override fun register(phone: String, password: String, code: String) {
        App.app().bpService.register(phone, password, code)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                    override fun onError(e: Throwable) {
                        mView!!.onError()
                    }

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        // msg is shown for every reply, and success() follows only when code is
                        // 200; a failed stream reaches onError() without a toast.
                        ToastUtil.showMessage(t.msg)
                        if (t.code == 200) {
                            mView.success()
                        }
                    }
                })
    }

    /**
     * Handles replies the same way as register: every msg is toasted, success() only on code 200.
     */
    override fun recoverPassword(phone: String, code: String, password: String) {
        App.app().bpService.recoverPassword(phone, code, password)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapper<String>>(mCompositeDisposable) {
                    override fun onError(e: Throwable) {
                        mView!!.onError()
                    }

                    override fun onComplete() {
                        Log.v(tag, "onComplete()")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if (t.code == 200) {
                            mView.success()
                        }
                    }
                })
    }

}
