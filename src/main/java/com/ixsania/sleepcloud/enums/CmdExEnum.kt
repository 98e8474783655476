/*
 * Holds the fixed set of voice command phrases. Each constant overrides toString, so printing or
 * concatenating a constant gives its Chinese phrase wrapped in curly quotation marks. name() and
 * valueOf still use the identifier, such as SLEEP2. Several commands have numbered variants that
 * carry a second wording, or a different bed side, part or step.
 */
package com.ixsania.sleepcloud.enums

/**
 * 语音指令
 */
enum class CmdExEnum {
    /**
     * Suffixed constants are separate values with their own ordinals, so SLEEP and SLEEP2 compare
     * unequal even though both mean going to sleep.
     */
    SLEEP {
        // The returned text includes the curly quotation marks, so any caller that displays or
        // compares toString() gets them too. valueOf("“我要睡觉”") throws IllegalArgumentException,
        // because valueOf matches only the identifier SLEEP.
        override fun toString(): String {
            return "“我要睡觉”"
        }
    },SLEEP2 {
        override fun toString(): String {
            return "“睡觉了”"
        }
    },GETUP {
        override fun toString(): String {
            return "“我要起床”"
        }
    },READ{
        override fun toString(): String {
            return "“阅读模式”"
        }
    },TV{
        override fun toString(): String {
            return "“电视模式”"
        }
    },TV2{
        override fun toString(): String {
            return "“我要看电视”"
        }
    },RELAX{
        override fun toString(): String {
            return "“休闲模式”"
        }
    },RELAX2{
        override fun toString(): String {
            return "“开启休闲模式”"
        }
    },Phone{
        override fun toString(): String {
            return "“手机模式”"
        }
    },Phone2{
        override fun toString(): String {
            return "“我要玩手机”"
        }
    },BED{
        // BED through BED8 name a side, the head or foot end, and a step of 10, as in raising the
        // left head by 10. BED11 to BED13 ask for an end state instead, such as highest or flat.
        override fun toString(): String {
            return "“左床头升高10档”"
        }
    }, BED2{
        override fun toString(): String {
            return "“左床头降低10档”"
        }
    }, BED3{
        override fun toString(): String {
            return "“右床头降低10”"
        }
    }, BED4{
        override fun toString(): String {
            return "“右床头升高10”"
        }
    }, BED5{
        override fun toString(): String {
            return "“左床尾升高10”"
        }
    }, BED6{
        override fun toString(): String {
            return "“左床尾降低10”"
        }
    }, BED7{
        override fun toString(): String {
            return "“右床尾降低10”"
        }
    }, BED8{
        override fun toString(): String {
            return "“右床尾升高10”"
        }
    }, BED9{
        override fun toString(): String {
            return "“左床头高一点”"
        }
    }, BED10{
        override fun toString(): String {
            return "“左床头再高一点”"
        }
    }, BED11{
        override fun toString(): String {
            return "“床头升到最高”"
        }
    },BED12{
        override fun toString(): String {
            return "“床尾升到最高”"
        }
    },BED13{
        override fun toString(): String {
            return "“一键放平”"
        }
    },HARDNESS{
        // HARDNESS to HARDNESS7 ask for a relative change, a bit softer or firmer. From HARDNESS8
        // on, a number such as 90 or 40 appears only inside the phrase text, with no separate
        // field.
        override fun toString(): String {
            return "“左床软硬调软一点”"
        }
    },HARDNESS2{
        override fun toString(): String {
            return "“右床软硬调软一点”"
        }
    },HARDNESS3{
        override fun toString(): String {
            return "“左床软硬调硬一点”"
        }
    },HARDNESS4{
        override fun toString(): String {
            return "“右床软硬调硬一点”"
        }
    },HARDNESS5{
        override fun toString(): String {
            return "“左床腰部软硬调软一点”"
        }
    },HARDNESS6{
        override fun toString(): String {
            return "“右床腰部软硬调硬一点”"
        }
    },HARDNESS7{
        override fun toString(): String {
            return "“左床腰部软硬调硬一点”"
        }
    },HARDNESS8{
        override fun toString(): String {
            return "“右床腰部调硬90”"
        }
    },HARDNESS9{
        override fun toString(): String {
            return "“左床腰部调硬90”"
        }
    },HARDNESS10{
        override fun toString(): String {
            return "“左床腰部调软40”"
        }
    },HARDNESS11{
        override fun toString(): String {
            return "“右床腰部调软50”"
        }
    }
}
