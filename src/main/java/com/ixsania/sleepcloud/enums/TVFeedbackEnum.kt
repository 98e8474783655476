/*
 * Five TV mode replies, BACK1 to BACK5. Each overrides toString to return its Chinese sentence.
 */
package com.ixsania.sleepcloud.enums

/**
 * 电视回复
 */
enum class TVFeedbackEnum {
    /**
     * Ordinals 0 to 4 follow declaration order in values().
     */
    BACK1 {
        override fun toString(): String {
            return "开始愉快的追剧吧"
        }
    }, BACK2 {
        override fun toString(): String {
            return "你想看点啥"
        }
    }, BACK3 {
        override fun toString(): String {
            return "听说现在又出了好几部好看的电视剧哦"
        }
    }, BACK4 {
        override fun toString(): String {
            return "准备好！我要开始动咯"
        }
    }, BACK5 {
        override fun toString(): String {
            return "这么晚了，看一集就睡吧"
        }
    }
}
