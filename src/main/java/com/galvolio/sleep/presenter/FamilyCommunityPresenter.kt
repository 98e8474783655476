/*
 * Reads and changes a user's family links on the server: two family-list queries, a user search,
 * an add-family request and the answer to such a request. Each call composes the bpService request
 * with RxUtil.io2main and subscribes a BaseObserver built with mCompositeDisposable, the container
 * held by the base presenter. List and search results must pass check before they reach mView. Add
 * and handle toast the server's msg and call success only on code 200. Failures in this presenter
 * are written to the log only, with no message shown to the user.
 */
package com.galvolio.sleep.presenter

import android.util.Log

import com.galvolio.sleep.contract.FamilyCommunityContract
import com.galvolio.sleep.utils.BaseObserver

import zzw.library.App
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.http.api.RowsWrapper
import zzw.library.http.api.RowsWrapperList
import zzw.library.util.RxUtil
import zzw.library.util.ToastUtil

class FamilyCommunityPresenter : FamilyCommunityContract.FamilyPresenter(){
    /**
     * Shared log tag for every request made here.
     */
    private val tag = "家人社区"

    /**
     * The family list for userId goes to setMyFamily; getApplyFamilyList below uses the same flow
     * but fills setMyApplyFamily instead.
     */
    override fun getFamilyList(userId: Long) {

        App.app().bpService.getFamilyList(userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UseFamilyBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<UseFamilyBean>) {
                        if(!check(t)) return
                        mView.setMyFamily(t.data)
                    }

                    override fun onError(e: Throwable) {
                        // A failed request only logs its message, so the view keeps whatever it
                        // showed before.
                        Log.e(tag,"error====${e.message}")
                    }
                })
    }

    /**
     * 我申请的家人列表
     */
    override fun getApplyFamilyList(userId: Long) {
        App.app().bpService.getApplyFamilyList(userId)
                .compose(RxUtil.io2main())
                .subscribe(object : BaseObserver<RowsWrapperList<UseFamilyBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag,"onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<UseFamilyBean>) {
                        if(!check(t)) return
                        mView.setMyApplyFamily(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag,"error====${e.message}")
                    }
                })
    }

    /**
     * Both userId and the search text may be null and are forwarded unchanged to
     * searchUserByFilter; accepted results go to setUserInfo.
     */
    override fun searchUser(userId: Long?, param: String?) {
        App.app().bpService.searchUserByFilter(userId, param)
                .compose(RxUtil.io2main())
                .subscribe(object  : BaseObserver<RowsWrapperList<UserInfoBean>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapperList<UserInfoBean>) {
                        if (!check(t)) return
                        mView.setUserInfo(t.data)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }

    /**
     * Any response shows the server msg; the view's success() runs only when code is 200.
     */
    override fun addFamily(userId: Long, familyId: Long) {
        App.app().bpService.addFamily(userId,familyId)
                .compose(RxUtil.io2main())
                .subscribe(object  : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code == 200)
                            mView.success()
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })

    }

    /**
     * isAgree is a String passed straight through, so which values it accepts is decided by the
     * server, not here.
     */
    override fun handleAddFamily(isAgree: String, userFamilyId: Long) {
        App.app().bpService.handleAddFamily(isAgree,userFamilyId)
                .compose(RxUtil.io2main())
                .subscribe(object  : BaseObserver<RowsWrapper<String>>(mCompositeDisposable){
                    override fun onComplete() {
                        Log.v(tag, "onComplete")
                    }

                    override fun onNext(t: RowsWrapper<String>) {
                        ToastUtil.showMessage(t.msg)
                        if(t.code == 200)
                            mView.success()
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, e.message)
                    }
                })
    }
}
