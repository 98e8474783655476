/*
 * Lists six fallback replies, BACK1 to BACK6. Each returns its Chinese sentence from toString and
 * carries no data beyond that text.
 */
package com.ixsania.sleepcloud.enums

/**
 * 其他回复
 */
enum class FeedbackEnum {
    /**
     * Ordinals run from 0 to 5 in declaration order, matching the indices of values().
     */
    BACK1 {
        override fun toString(): String {
            return "你在说什么呀"
        }
    },BACK2 {
        override fun toString(): String {
            return "你是在说话吗！我咋没听到,大点声呀"
        }
    },BACK3 {
        override fun toString(): String {
            return "你的问题已经丢到火星上去咯"
        }
    },BACK4 {
        override fun toString(): String {
            return "不听不听不听，那么晚了我听不清"
        }
    },BACK5 {
        override fun toString(): String {
            return "你在说啥呀，我咋听不明白呢"
        }
    },BACK6 {
        override fun toString(): String {
            return "麻烦你普通话标准点，不然我听不明白呢"
        }
    }
}
