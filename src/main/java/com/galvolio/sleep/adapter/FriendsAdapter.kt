/*
 * Binds each family-member row: Glide loads the avatar from Api.IMGURL plus the item's avatar
 * path, the nickname is set, and the string status decides which of the agree, reuse, cancel and
 * data labels are shown. Status "2" and status "1" each set their own layout, and for "1" the row
 * also compares item.userId with the userId stored through PreferenceUtils. Clicks on the agree,
 * data and reuse labels are registered with the adapter, so the hosting screen handles them
 * through its child-click listener.
 */
package com.galvolio.sleep.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvolio.sleep.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import zzw.library.bean.UseFamilyBean
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils
import zzw.library.view.CircleImageView

class FriendsAdapter(data: ArrayList<UseFamilyBean>) :
    BaseQuickAdapter<UseFamilyBean, BaseViewHolder>(R.layout.item_friend, data) {
    override fun convert(helper: BaseViewHolder?, item: UseFamilyBean?) {
        var imageView = helper!!.getView<CircleImageView>(R.id.iv_icon)
        // helper and item are non-null asserted, so a null from the base adapter throws here; a
        // failed load shows head_null instead.
        Glide.with(mContext).load(Api.IMGURL + item!!.avatar).error(
            R.mipmap.head_null
        ).into(imageView)
        helper.setText(R.id.tv_nickname, item.nickName)
        var tvAgree = helper.getView<TextView>(R.id.tv_agree)
        var tvReuse = helper.getView<TextView>(R.id.tv_reuse)
        var tvCancel = helper.getView<TextView>(R.id.tv_cancel)
        var tvData = helper.getView<TextView>(R.id.tv_data)

        // Status "2" shows the agreed label and data button and hides reuse and cancel.
        if (item.status == "2") {
            tvAgree.visibility = View.VISIBLE
            tvCancel.visibility = View.GONE
            tvAgree.setBackgroundResource(R.drawable.shape_frame_e5f0ff_14)
            tvAgree.text = "已同意"
            tvAgree.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite50))
            tvData.visibility = View.VISIBLE
            tvReuse.visibility = View.GONE
        } else {
            // A status other than "1" or "2" changes none of the four labels, so the row keeps the
            // visibility and text it last had.
            if (item.status == "1") {
                tvData.visibility = View.GONE
                // The current user's own request shows only the tip
                if (item.userId == PreferenceUtils.getLong("userId")) {
                    tvReuse.visibility = View.GONE
                    tvAgree.visibility = View.GONE
                    tvCancel.visibility=View.VISIBLE
                } else {
                    tvCancel.visibility=View.GONE
                    tvAgree.visibility = View.VISIBLE
                    tvReuse.visibility = View.VISIBLE
                    tvAgree.text = "同意"
                    tvAgree.setBackgroundResource(R.drawable.shape_frame_0054ff_14)
                    tvAgree.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                }
            }
        }
        // tv_cancel is not registered here, so taps on it reach no child-click listener.
        helper.addOnClickListener(R.id.tv_agree, R.id.tv_data, R.id.tv_reuse)
    }
}
