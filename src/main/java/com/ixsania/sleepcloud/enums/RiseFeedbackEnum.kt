/*
 * Two replies for raising the bed. toString gives the sentence, and BACK1 asks whether to go
 * higher.
 */
package com.ixsania.sleepcloud.enums

/**
 * 升高反馈
 */
enum class RiseFeedbackEnum {

    BACK1 {
        override fun toString(): String {
            return "还要高一点吗"
        }
    },BACK2 {
        override fun toString(): String {
            return "我会静静的抬高的"
        }
    }

}
