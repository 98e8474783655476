/*
 * Two replies for making the bed firmer. toString returns the sentence, and BACK1 asks whether to
 * go firmer.
 */
package com.ixsania.sleepcloud.enums

/**
 * 升高反馈
 */
enum class HardnessRiseFeedbackEnum {

    BACK1 {
        override fun toString(): String {
            return "够吗，还要再硬一点吗"
        }
    }, BACK2 {
        override fun toString(): String {
            return "好的，正在为你把软硬调高"
        }
    }

}
