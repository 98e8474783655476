/*
 * Pairs a user center view with a presenter that loads a user's friends, updates the head image
 * from the given file and changes the nickname. success() is the only callback besides setFriends.
 */
package com.galvolio.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserFriendListBean

interface UserCenterContract {

    interface UserCenterView : BaseMvpView {

        fun setFriends(data: List<UserFriendListBean.UserFriend>)

        fun success()
    }

    abstract class UserCenterPresenter : BaseMvpPresenter<UserCenterView>() {

        abstract fun getMyFriends(userId: Long)

        abstract fun updateHeadImg(file: String)

        abstract fun updateUser(userId: Long, nickName: String)

    }
}
