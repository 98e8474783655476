/*
 * Builds the user-centre screen: it shows the stored name and avatar, restores four mode switches
 * from preferences, and wires each row either to open another screen or to flip its switch. Each
 * switch listener saves its own flag and sends the combined mode code through BleControlCenter.
 * The child switch also posts a ChildModeEvent on EventBus. initView sets the switch states before
 * initClick attaches listeners, so restoring them sends nothing to the device.
 */
package com.galvolio.sleep.fragment

import android.content.Intent
import android.text.TextUtils
import com.galvolio.sleep.R
import com.galvolio.sleep.activity.AutoAwakenActivity
import com.galvolio.sleep.activity.BasicSettingActivity
import com.galvolio.sleep.activity.HeatActivity
import com.galvolio.sleep.activity.InflationActivity
import com.galvolio.sleep.activity.IntelligentDetectionActivity
import com.galvolio.sleep.activity.RelativesActivity
import com.galvolio.sleep.ble.BleControlCenter
import com.galvolio.sleep.presenter.UserCenterPresenter
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.ChildModeEvent
import zzw.library.constant.VariableName
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils

class MineFragment : BaseMvpFragment<UserCenterPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initData() {
    }

    override fun initView() {
        // Falls back to the stored account when the nickname is empty or null.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("nickName"))) {
            userName.text = PreferenceUtils.getString("nickName")
        } else {
            userName.text = PreferenceUtils.getString("account")
        }
        // The avatar URL is Api.IMGURL followed by the stored headImg path; if loading fails, the
        // head_null placeholder is shown.
        Glide.with(this).load(Api.IMGURL + PreferenceUtils.getString("headImg")).error(R.mipmap.head_null).into(iv_head)

        //根据本地存储数据设置模式开关
        checkChild.isChecked = PreferenceUtils.getBoolean(VariableName.CHILD_MODE, false)
        checkPrivacy.isChecked = PreferenceUtils.getBoolean(VariableName.PRIVACY_MODE, false)
        checkPregnant.isChecked = PreferenceUtils.getBoolean(VariableName.PREGNANT_MODE, false)
        checkSnore.isChecked = PreferenceUtils.getBoolean(VariableName.SNORE_MODE, false)

        // Listeners must be attached only after the checked states are restored; attaching them
        // earlier would fire setModel and ChildModeEvent posts every time the screen opens.
        initClick()
    }

    private fun initClick() {
        //点击基本信息
        cl_userInfo.setOnClickListener {
            // Every navigation row starts its screen from the host activity without any Intent
            // extras.
            startActivity(Intent(activity, BasicSettingActivity::class.java))
        }
        //智能检测
        cl_oneKey.setOnClickListener {
            startActivity(Intent(activity, IntelligentDetectionActivity::class.java))
        }
        cl_hotSetting.setOnClickListener {
            startActivity(Intent(activity, HeatActivity::class.java))
        }

        //隐私模式
        cl_private.setOnClickListener {
            // A row tap only toggles the switch, and the switch's own listener does the saving and
            // sending, so tapping the row and tapping the switch have the same effect.
            checkPrivacy.isChecked = !checkPrivacy.isChecked
        }
        // Each mode listener sends the one combined code of all four switches (modeCode), so the
        // code does not depend on which switch changed last.
        checkPrivacy.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                PreferenceUtils.putBoolean(VariableName.PRIVACY_MODE, true)
            } else {
                PreferenceUtils.putBoolean(VariableName.PRIVACY_MODE, false)
            }
            BleControlCenter.setModel(modeCode())
        }

        //儿童模式
        cl_child.setOnClickListener {
            checkChild.isChecked = !checkChild.isChecked

        }
        checkChild.setOnCheckedChangeListener { _, isChecked ->
            BleControlCenter.setModel(modeCode())
            if (isChecked) {
                // The event carries the new state, so listeners elsewhere learn of both turning on
                // and turning off.
                EventBus.getDefault().post(ChildModeEvent(true))
                PreferenceUtils.putBoolean(VariableName.CHILD_MODE, true)
            } else {
                PreferenceUtils.putBoolean(VariableName.CHILD_MODE, false)
                EventBus.getDefault().post(ChildModeEvent(false))
            }
        }

        //孕妇模式
        cl_pregnant.setOnClickListener {
            checkPregnant.isChecked = !checkPregnant.isChecked
        }
        checkPregnant.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                PreferenceUtils.putBoolean(VariableName.PREGNANT_MODE, true)
            } else {
                PreferenceUtils.putBoolean(VariableName.PREGNANT_MODE, false)
            }
            BleControlCenter.setModel(modeCode())
        }

        //打鼾模式
        cl_snore.setOnClickListener {
            checkSnore.isChecked = !checkSnore.isChecked
        }
        checkSnore.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // The default snore heights are sent only when the mode is switched on, not when
                // it is switched off.
                PreferenceUtils.putBoolean(VariableName.SNORE_MODE, true)
                //设置打鼾模式的默认高度
                BleControlCenter.setSnoreHeight(5, 6, 30, 5, 6, 30)
            } else {
                PreferenceUtils.putBoolean(VariableName.SNORE_MODE, false)
            }
            // When snore has just been turned on, setSnoreHeight has already run, so the heights
            // reach BleControlCenter before the mode code that enables snore.
            BleControlCenter.setModel(modeCode())
        }

        //智能唤醒
        cl_autoAwake.setOnClickListener {
            startActivity(Intent(activity, AutoAwakenActivity::class.java))
        }

        //点击智能充气
        cl_autoCheerUp.setOnClickListener {
            startActivity(Intent(activity, InflationActivity::class.java))
        }

        //点击家庭成员
        cl_family.setOnClickListener {
            startActivity(Intent(activity, RelativesActivity::class.java))
        }


    }

    /**
     * The mode code is one bit per switch: snore 01, privacy 02, child 04, pregnant 08 (all four
     * give "0F", privacy and snore "03", pregnant and snore "09").
     */
    private fun modeCode(): String {
        // The sum ranges from 0 to 15, so %02X always gives two hex digits; for example, privacy
        // plus child gives 2 + 4 = 6, or "06", and all switches off gives "00".
        return String.format("%02X", (if (checkSnore.isChecked) 1 else 0) + (if (checkPrivacy.isChecked) 2 else 0) +
                (if (checkChild.isChecked) 4 else 0) + (if (checkPregnant.isChecked) 8 else 0))
    }
}
