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
        // TextUtils.isEmpty treats null and "" alike, so a missing nickname falls back to the
        // account name.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("nickName"))) {
            userName.text = PreferenceUtils.getString("nickName")
        } else {
            userName.text = PreferenceUtils.getString("account")
        }
        // If the head image fails to load, the head_null placeholder is shown instead.
        Glide.with(this).load(Api.IMGURL + PreferenceUtils.getString("headImg")).error(R.mipmap.head_null).into(iv_head)

        //根据本地存储数据设置模式开关
        checkChild.isChecked = PreferenceUtils.getBoolean(VariableName.CHILD_MODE, false)
        checkPrivacy.isChecked = PreferenceUtils.getBoolean(VariableName.PRIVACY_MODE, false)
        checkPregnant.isChecked = PreferenceUtils.getBoolean(VariableName.PREGNANT_MODE, false)
        checkSnore.isChecked = PreferenceUtils.getBoolean(VariableName.SNORE_MODE, false)

        // Listeners are attached only after the switches above take their saved states, so
        // restoring them neither sends a mode over BLE nor rewrites preferences. Any isChecked
        // change after this point fires the matching listener.
        initClick()
    }

    private fun initClick() {
        //点击基本信息
        cl_userInfo.setOnClickListener {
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
            // Toggling the switch from the row fires the listener below, so a row tap and a direct
            // tap on the switch take the same path.
            checkPrivacy.isChecked = !checkPrivacy.isChecked
        }
        // Each mode listener reads the other three switches and sends one combined code. Because
        // the code depends on all four, any change to the mapping has to be made in every
        // listener, or the code sent will depend on which switch changed last.
        checkPrivacy.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                PreferenceUtils.putBoolean(VariableName.PRIVACY_MODE, true)
                // With privacy on, "0F" goes out only when all four are on. Otherwise child and
                // pregnant are ignored, and snore alone picks "03" over "02".
                if (checkChild.isChecked && checkPregnant.isChecked && checkSnore.isChecked) {
                    BleControlCenter.setModel("0F")
                } else {
                    if (checkSnore.isChecked) {
                        BleControlCenter.setModel("03")
                    } else {
                        BleControlCenter.setModel("02")
                    }
                }
            } else {
                PreferenceUtils.putBoolean(VariableName.PRIVACY_MODE, false)
                // With privacy off, only snore is consulted.
                if (checkSnore.isChecked) {
                    BleControlCenter.setModel("01")
                } else
                    BleControlCenter.setModel("00")
            }
        }

        //儿童模式
        cl_child.setOnClickListener {
            checkChild.isChecked = !checkChild.isChecked

        }
        checkChild.setOnCheckedChangeListener { _, b ->
            if (b) {
                // Turning child on sends "0F" only when all four are on. Every other combination
                // sends "04".
                if (checkPrivacy.isChecked) {
                    if (checkPregnant.isChecked) {
                        if (checkSnore.isChecked) {
                            BleControlCenter.setModel("0F")
                        } else {
                            BleControlCenter.setModel("04")
                        }
                    } else {
                        BleControlCenter.setModel("04")
                    }
                } else {
                    BleControlCenter.setModel("04")
                }
                EventBus.getDefault().post(ChildModeEvent(true))
                PreferenceUtils.putBoolean(VariableName.CHILD_MODE, true)
            } else {
                PreferenceUtils.putBoolean(VariableName.CHILD_MODE, false)
                EventBus.getDefault().post(ChildModeEvent(false))
                if (checkSnore.isChecked) {
                    if (checkPrivacy.isChecked) {
                        BleControlCenter.setModel("03")
                    } else {
                        if (checkPregnant.isChecked) {
                            BleControlCenter.setModel("09")
                        } else {
                            BleControlCenter.setModel("01")
                        }
                    }
                } else if (checkPrivacy.isChecked) {
                    BleControlCenter.setModel("02")
                } else if (checkPregnant.isChecked) {
                    BleControlCenter.setModel("08")
                } else if (checkSnore.isChecked) {
                    BleControlCenter.setModel("01")
                } else {
                    BleControlCenter.setModel("00")
                }
            }
        }

        //孕妇模式
        cl_pregnant.setOnClickListener {
            checkPregnant.isChecked = !checkPregnant.isChecked
        }
        checkPregnant.setOnCheckedChangeListener { buttonView, b ->
            if (b) {
                PreferenceUtils.putBoolean(VariableName.PREGNANT_MODE, true)
                if (checkPrivacy.isChecked) {
                    if (checkChild.isChecked) {
                        if (checkSnore.isChecked) {
                            //打鼾 隐私 孕妇 儿童
                            BleControlCenter.setModel("0F")
                            // Return here so that only one mode command goes out for this change.
                            return@setOnCheckedChangeListener
                        }
                    }
                }
                if (checkSnore.isChecked) {
                    BleControlCenter.setModel("09")
                } else {
                    BleControlCenter.setModel("08")
                }
            } else {
                PreferenceUtils.putBoolean(VariableName.PREGNANT_MODE, false)
                if (checkSnore.isChecked) {
                    // With snore and privacy both on, the code is "03" whether or not child is on.
                    if (checkPrivacy.isChecked) {
                        BleControlCenter.setModel("03")
                        return@setOnCheckedChangeListener
                    }
                }
                // Privacy outranks child here, and child outranks snore.
                if (checkPrivacy.isChecked) {
                    BleControlCenter.setModel("02")
                } else if (checkChild.isChecked) {
                    BleControlCenter.setModel("04")
                } else if (checkSnore.isChecked) {
                    BleControlCenter.setModel("01")
                } else {
                    BleControlCenter.setModel("00")
                }
            }
        }

        //打鼾模式
        cl_snore.setOnClickListener {
            checkSnore.isChecked = !checkSnore.isChecked
        }
        checkSnore.setOnCheckedChangeListener { buttonView, b ->
            if (b) {
                PreferenceUtils.putBoolean(VariableName.SNORE_MODE, true)
                //设置打鼾模式的默认高度
                BleControlCenter.setSnoreHeight(5, 6, 30, 5, 6, 30)
                if (checkPrivacy.isChecked) {
                    if (checkChild.isChecked) {
                        if (checkPregnant.isChecked) {
                            //打鼾 隐私 儿童 孕妇
                            BleControlCenter.setModel("0F")
                            return@setOnCheckedChangeListener
                        }
                    }
                }
                if (checkPrivacy.isChecked) {
                    BleControlCenter.setModel("03")
                } else if (checkPregnant.isChecked) {
                    BleControlCenter.setModel("09")
                } else {
                    BleControlCenter.setModel("01")
                }
            } else {
                PreferenceUtils.putBoolean(VariableName.SNORE_MODE, false)
                // Turning snore off gives privacy priority, then child, then pregnant.
                if (checkPrivacy.isChecked) {
                    BleControlCenter.setModel("02")
                } else {
                    if (checkChild.isChecked) {
                        BleControlCenter.setModel("04")
                    } else {
                        if (checkPregnant.isChecked) {
                            BleControlCenter.setModel("08")
                        } else {
                            BleControlCenter.setModel("00")
                        }
                    }
                }
            }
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
}
