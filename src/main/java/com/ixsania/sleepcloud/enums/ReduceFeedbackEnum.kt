/*
 * Two replies for lowering the bed. toString gives the sentence, and BACK1 asks whether to go
 * lower.
 */
package com.ixsania.sleepcloud.enums

/**
 * 降低反馈
 */
enum class ReduceFeedbackEnum {

    BACK1 {
        override fun toString(): String {
            return "还要低一点吗"
        }
    }, BACK2 {
        override fun toString(): String {
            return "我会静静的降低的"
        }
    }

}
