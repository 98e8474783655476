/*
 * Five relax mode replies, BACK1 to BACK5. Each returns a Chinese sentence from toString rather
 * than its constant name.
 */
package com.ixsania.sleepcloud.enums

/**
 * 放松回复
 */
enum class RelaxFeedbackEnum {

    /**
     * BACK1 suggests music, and ordinals 0 to 4 follow declaration order.
     */
    BACK1 {
        override fun toString(): String {
            return "听说此模式下与音乐更配哦"
        }
    }, BACK2 {
        override fun toString(): String {
            return "开始执行休闲模式咯"
        }
    }, BACK3 {
        override fun toString(): String {
            return "休息下吧"
        }
    }, BACK4 {
        override fun toString(): String {
            return "一起放松放松下心情吧"
        }
    }, BACK5 {
        override fun toString(): String {
            return "我就喜欢休闲，啥事不干"
        }
    }
}
