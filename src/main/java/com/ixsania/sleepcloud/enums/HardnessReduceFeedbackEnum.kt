/*
 * Two replies for softening the bed. toString returns the Chinese sentence, and BACK1 asks whether
 * to go softer.
 */
package com.ixsania.sleepcloud.enums

/**
 * 软硬调低反馈
 */
enum class HardnessReduceFeedbackEnum {

    BACK1 {
        override fun toString(): String {
            return "够吗，还要再软一点吗"
        }
    }, BACK2 {
        override fun toString(): String {
            return "好的，正在为你把软硬调低"
        }
    }

}
