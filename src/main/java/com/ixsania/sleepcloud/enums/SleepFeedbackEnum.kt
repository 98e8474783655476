/*
 * Three sleep replies, BACK1 to BACK3. Each returns a Chinese good-night sentence from toString
 * instead of its name.
 */
package com.ixsania.sleepcloud.enums

/**
 * 睡觉回复
 */
enum class SleepFeedbackEnum {

    BACK1 {
        override fun toString(): String {
            return "祝您有个非常非常美好的梦境"
        }
    }, BACK2 {
        override fun toString(): String {
            return "好的，我也要睡了"
        }
    }, BACK3 {
        override fun toString(): String {
            return "早睡早起身体好。"
        }
    }
}
