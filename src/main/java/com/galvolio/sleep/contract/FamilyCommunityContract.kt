/*
 * Pairs a family view with a presenter that loads a user's family list and pending applications,
 * searches users, sends an add request and answers one. Each loader has its own view setter, and
 * success() is the shared callback.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean

interface FamilyCommunityContract {

    interface FamilyView : BaseMvpView {

        fun setMyFamily(data: List<UseFamilyBean>)

        fun success()

        fun setUserInfo(data: List<UserInfoBean>)

        fun setMyApplyFamily(data: List<UseFamilyBean>)

    }

    abstract class FamilyPresenter : BaseMvpPresenter<FamilyView>() {

        abstract fun getFamilyList(userId: Long)

        abstract fun searchUser(userId: Long?, param: String?)

        abstract fun getApplyFamilyList(userId: Long)

        abstract fun handleAddFamily(isAgree: String, userFamilyId: Long)

        abstract fun addFamily(userId: Long, familyId: Long)

    }
}
