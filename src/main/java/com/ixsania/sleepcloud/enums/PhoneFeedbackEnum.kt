/*
 * Six replies for phone mode, BACK1 to BACK6. Each overrides toString to return its Chinese
 * sentence, so printing a constant shows the reply, not its name.
 */
package com.ixsania.sleepcloud.enums

/**
 *  手机回复
 */
enum class PhoneFeedbackEnum {

    /**
     * values() returns these in declaration order, with ordinals 0 to 5, while name() stays BACK1
     * and so on.
     */
    BACK1 {
        override fun toString(): String {
            return "开始执行手机模式咯"
        }
    }, BACK2 {
        override fun toString(): String {
            return "摆好姿势，我要开始动咯"
        }
    }, BACK3 {
        override fun toString(): String {
            return "躺床上看手机对眼睛不好哦"
        }
    }, BACK4 {
        override fun toString(): String {
            return "小伙子 ，少玩手机多看书。"
        }
    }, BACK5 {
        override fun toString(): String {
            return "这都几点了 还在玩手机"
        }
    }, BACK6 {
        override fun toString(): String {
            return "别玩手机了，该睡觉了"
        }
    }
}
