/*
 * Binds each user row with a Glide-loaded avatar that falls back to head_null and the nickname,
 * and registers the apply button as a child click so the hosting screen decides what applying
 * does.
 */
package com.galvolio.sleep.adapter

import android.widget.ImageView
import com.galvolio.sleep.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import zzw.library.bean.UserInfoBean
import zzw.library.http.api.Api

class UserAdapter(data: ArrayList<UserInfoBean>) :
    BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.item_user, data) {
    override fun convert(helper: BaseViewHolder?, item: UserInfoBean?) {
        var imageView = helper!!.getView<ImageView>(R.id.iv_icon)
        Glide.with(mContext).load(Api.IMGURL + item!!.avatar).error(
            R.mipmap.head_null
        ).into(imageView)
        helper.setText(R.id.tv_nickname, item.nickName.toString())
        helper.addOnClickListener(R.id.tv_apply)
    }
}
