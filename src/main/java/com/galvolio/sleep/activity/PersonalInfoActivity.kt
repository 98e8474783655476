/*
 * Shows and edits the signed-in user's nickname and avatar. initData fills both from stored
 * preferences, and the commit button sends the new nickname through
 * UserCenterPresenter.updateUser. The nickname is written back to preferences only in success,
 * once the presenter reports that the update worked. Tapping the avatar opens a one-image gallery
 * picker, and onActivityResult shows the picked image at once and uploads it with updateHeadImg.
 */
package com.galvolio.sleep.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.galvolio.sleep.R
import com.galvolio.sleep.contract.UserCenterContract
import com.galvolio.sleep.presenter.UserCenterPresenter
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.Api
import zzw.library.util.GlideEngine
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil
import zzw.library.view.CircleImageView

class PersonalInfoActivity : BaseMvpActivity<UserCenterPresenter>(), UserCenterContract.UserCenterView {

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this,false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this,false)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_commit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty nickname is refused with a tip. The user id sent with the nickname
                // comes from preferences, not from this screen.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_nickName).getText().toString())){
                    ToastUtil.showMessage(getString(R.string.nickNameTip))
                    return
                }

                presenter!!.updateUser(
                    PreferenceUtils.getLong("userId"),
                    findViewById<EditText>(R.id.et_nickName).getText().toString()
                )
            }
        })
        findViewById<CircleImageView>(R.id.iv_head).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The picker takes images only, exactly one, with compression on, so
                // onActivityResult can read compressPath. The request code 10086 is matched there.
                PictureSelector.create(this@PersonalInfoActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .selectionMode(1)
                    .previewImage(true)
                    .compress(true)
                    .forResult(10086)
            }
        })
    }

    override fun initData() {
        // When no nickname is stored, the field starts with the stored account instead.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("nickName"))){
            findViewById<EditText>(R.id.et_nickName).setText(PreferenceUtils.getString("nickName"))
        }else{
            findViewById<EditText>(R.id.et_nickName).setText(PreferenceUtils.getString("account"))
        }
        // The avatar URL is the server base joined with the stored headImg path. head_null is
        // shown whenever the load fails.
        Glide.with(this)
            .load(Api.IMGURL + PreferenceUtils.getString("headImg"))
            .error(R.mipmap.head_null)
            .into(
            findViewById<CircleImageView>(R.id.iv_head)
        )
    }

    /**
     * This screen shows no friend list, so it ignores the data.
     */
    override fun setFriends(data: List<UserFriendListBean.UserFriend>) {
    }

    /**
     * The nickname is read from the field when success arrives, so that text is what gets stored.
     */
    override fun success() {
        ToastUtil.showMessage(getString(R.string.commonTip))
        PreferenceUtils.putString("nickName",findViewById<EditText>(R.id.et_nickName).getText().toString());
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code is checked here, not resultCode. The image is used only when
        // exactly one non-null item comes back. The headImg preference is not updated, so a later
        // visit loads whatever path is already stored.
        if (requestCode === 10086) {
            val result: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            if (result != null && result.size===1){
                if (result.get(0) != null) {
                    Glide.with(this).load(result.get(0).compressPath).into(
                        findViewById<CircleImageView>(R.id.iv_head)
                    )
                    presenter!!.updateHeadImg(result.get(0).compressPath);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
