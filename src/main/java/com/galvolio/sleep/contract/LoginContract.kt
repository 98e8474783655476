/*
 * Pairs a login view with a presenter for SMS or password login, sending codes, registration,
 * password recovery and loading user info. Besides success and the user-info setter, the view has
 * separate onError and onComplete callbacks.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserInfoBean

interface LoginContract {

    interface LoginView : BaseMvpView {

        fun success()

        fun onError()

        fun onComplete()

        fun setUserInfo(userInfo: UserInfoBean)
    }

    abstract class LoginPresenter : BaseMvpPresenter<LoginView>() {

        abstract fun loginBySms(account: String, code: String)

        abstract fun loginByPassword(account: String, password: String)

        abstract fun sendCode(account: String, type: String)

        abstract fun register(phone: String, password: String, code: String)

        abstract fun recoverPassword(phone: String, code: String, password: String)

        abstract fun getUserInfo()
    }
}
