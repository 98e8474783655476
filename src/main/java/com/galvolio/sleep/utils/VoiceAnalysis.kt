/*
 * Turns one recognised Chinese transcript into a command for the bed, sofa, curtains and lights,
 * and returns the reply text to speak. voiceAnalysis tests keyword groups in a fixed order and
 * acts on the first group that matches. Mode, light, curtain and sofa commands go out as empty
 * messages whose what is one of the codes below. Height and hardness commands go through setGear,
 * which adds an Int under the key value. analysisGear and hardnessGear read a spoken number for
 * absolute settings. When nothing matches, no message is posted and a random FeedbackEnum entry is
 * returned.
 */
package com.galvolio.sleep.utils

import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.ixsania.sleepcloud.enums.FeedbackEnum
import com.ixsania.sleepcloud.enums.HardnessReduceFeedbackEnum
import com.ixsania.sleepcloud.enums.HardnessRiseFeedbackEnum
import com.ixsania.sleepcloud.enums.PhoneFeedbackEnum
import com.ixsania.sleepcloud.enums.ReduceFeedbackEnum
import com.ixsania.sleepcloud.enums.RelaxFeedbackEnum
import com.ixsania.sleepcloud.enums.RiseFeedbackEnum
import com.ixsania.sleepcloud.enums.SleepFeedbackEnum
import com.ixsania.sleepcloud.enums.TVFeedbackEnum

import java.util.concurrent.ThreadLocalRandom

/**
 * Every method reads only its arguments and these constants, so calls keep no state between them,
 * and each call's only side effect is posting to the Handler it is given.
 */
object VoiceAnalysis {

    // 电视模式 - 手机模式 - 睡眠模式 - 休闲模式 - 瑜伽模式 - 起床模式
    const val TV_MODE = 0
    /**
     * Each constant becomes a Message.what. Across the whole object the values 0 through 47 each
     * appear exactly once, so a new command must take an unused value, or the receiving handler
     * cannot tell the two commands apart.
     */
    const val PHONE_MODE = 1
    const val SLEEP_MODE = 3
    const val RELAX_MODE = 2
    const val YOGA_MODE = 35
    const val GETUP_MODE = 34

    // 沙发平放 - 沙发抬起
    const val SOFA_FLAT = 38
    const val SOFA_LIFT = 39

    // 窗帘开 - 窗帘关
    const val CURTAINS_OPEN = 36
    const val CURTAINS_CLOSE = 37

    // 灯光开 - 灯光关
    const val BULB_WC_OPEN = 40
    const val BULB_WC_CLOSE = 41
    const val BULB_READ_OPEN = 42
    const val BULB_READ_CLOSE = 43
    const val BULB_BEDROOM_OPEN = 44
    const val BULB_BEDROOM_CLOSE = 45
    const val BULB_ALL_OPEN = 46
    const val BULB_ALL_CLOSE = 47

    /**
     * Each rise and reduce constant is sent through setGear with a value of 2 for a small step or
     * 20 for a highest or lowest request. The *_GEAR codes carry an absolute gear from 1 to 20.
     * The waist and H codes carry a hardness value, either 5 for a softer or harder nudge or an
     * absolute 5 to 100.
     */
    const val REDUCE_LEFT = 6
    const val REDUCE_RIGHT = 7
    const val RISE_LEFT = 4
    const val RISE_RIGHT = 5
    const val RISE_LEFT_BOTTOM = 8
    const val RISE_RIGHT_BOTTOM = 9
    const val REDUCE_LEFT_BOTTOM = 10
    const val REDUCE_RIGHT_BOTTOM = 11
    const val RISE_BOTTOM = 13
    const val REDUCE_BOTTOM = 15
    const val RISE_TOP = 12
    const val REDUCE_TOP = 14
    const val TOP_GEAR = 20
    const val LEFT_TOP_GEAR = 16
    const val LEFT_BOTTOM_GEAR = 17
    const val RIGHT_TOP_GEAR = 18
    const val RIGHT_BOTTOM_GEAR = 19
    const val BOTTOM_GEAR = 21
    const val LEFT_WAIST_REDUCE = 22
    const val LEFT_WAIST_RISE = 23
    const val RIGHT_WAIST_REDUCE = 24
    const val RIGHT_WAIST_RISE = 25
    const val LEFT_H_RISE = 27
    const val LEFT_H_REDUCE = 26
    const val RIGHT_H_RISE = 29
    const val RIGHT_H_REDUCE = 28
    const val LEFT_WAIST_GEAR = 30
    const val RIGHT_WAIST_GEAR = 31
    const val LEFT_H_GEAR = 32
    const val RIGHT_H_GEAR = 33

    /**
     * Posts at most one message to handler and returns the reply. TV, lights, 起床, curtains and
     * sofa are tested first and return at once when they act, so 起床后打开电视 gives TV mode only.
     * Everything after the sofa group is one else-if chain that reaches the final return. Matching
     * is plain substring search, and extra words placed beside a keyword simply widen what
     * matches.
     */
    fun voiceAnalysis(str: String, handler: Handler): String {
        // ThreadLocalRandom.nextInt(0, size) throws when size is 0. So FeedbackEnum, and every
        // other feedback enum drawn from below, needs at least one constant. The reply text is
        // that constant's toString.
        var response = FeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, FeedbackEnum.values().size)].toString()
        // Kotlin's `or` on Booleans does not short-circuit, so every contains call in a condition
        // runs. 电视 alone already covers 电视模式, so any transcript containing 电视 switches to TV mode
        // before any other group is looked at.
        if (str.contains("电视模式") or str.contains("电视")) {
            response = TVFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, TVFeedbackEnum.values().size)].toString()
            handler.sendEmptyMessage(TV_MODE)
            return response
        }
        // 灯光、窗帘、沙发没有匹配到具体操作时继续往下匹配
        if (str.contains("灯")) {
            // In every light group 开 is tested before 关, so a phrase holding both opens. 全部 is
            // tested before the room names, so 打开全部卧室灯 turns on all lights.
            if (str.contains("全部")) {
                if (str.contains("开")) {
                    response = "好的，正在为你打开全部灯光"
                    handler.sendEmptyMessage(BULB_ALL_OPEN)
                    return response
                } else if (str.contains("关")) {
                    response = "好的，正在为你关闭全部灯光"
                    handler.sendEmptyMessage(BULB_ALL_CLOSE)
                    return response
                }
            }
            if (str.contains("厕所") or str.contains("卫生间")) {
                if (str.contains("开")) {
                    response = "好的，正在为你打开卫生间灯"
                    handler.sendEmptyMessage(BULB_WC_OPEN)
                    return response
                } else if (str.contains("关")) {
                    response = "好的，正在为你关闭卫生间灯"
                    handler.sendEmptyMessage(BULB_WC_CLOSE)
                    return response
                }
            }
            if (str.contains("阅读")) {
                if (str.contains("开")) {
                    response = "好的，正在为你打开阅读灯"
                    handler.sendEmptyMessage(BULB_READ_OPEN)
                    return response
                } else if (str.contains("关")) {
                    response = "好的，正在为你关闭阅读灯"
                    handler.sendEmptyMessage(BULB_READ_CLOSE)
                    return response
                }
            }
            if (str.contains("卧室")) {
                if (str.contains("开")) {
                    response = "好的，正在为你打开卧室灯"
                    handler.sendEmptyMessage(BULB_BEDROOM_OPEN)
                    return response
                } else if (str.contains("关")) {
                    response = "好的，正在为你关闭卧室灯"
                    handler.sendEmptyMessage(BULB_BEDROOM_CLOSE)
                    return response
                }
            }
        }
        // 起床 is tested after the lights but before the curtains, sofa and modes. So 起床打开窗帘 gives
        // GETUP_MODE and the curtains are not touched.
        if (str.contains("起床")) {
            response = "早上好,正在为您把床头抬高"
            handler.sendEmptyMessage(GETUP_MODE)
            return response
        }
        // 开 wins over 关 here as well. A curtain word without either falls through to the sofa and
        // mode tests.
        if (str.contains("窗帘") or str.contains("床帘") or str.contains("创联")) {
            if (str.contains("开")) {
                response = "好的，正在为您打开窗帘"
                handler.sendEmptyMessage(CURTAINS_OPEN)
                return response
            } else if (str.contains("关")) {
                response = "好的，正在为您关闭窗帘"
                handler.sendEmptyMessage(CURTAINS_CLOSE)
                return response
            }
        }
        if (str.contains("沙发") or str.contains("杀伐") or str.contains("啥法")) {
            // The flat words are tested before the lift words, and 起 alone counts as lift. So
            // 沙发放平起来 sends SOFA_FLAT.
            if (str.contains("平") || str.contains("萍") || str.contains("评")) {
                // 沙发放平
                response = "好的，正在为您把沙发放平"
                handler.sendEmptyMessage(SOFA_FLAT)
                return response
            } else if (str.contains("太") || str.contains("抬") || str.contains("台企") || str.contains("起")) {
                // 沙发抬起
                response = "好的，正在为您把沙发抬起"
                handler.sendEmptyMessage(SOFA_LIFT)
                return response
            }
        }
        // Only the first true branch of this chain acts. Yoga comes first, so 瑜伽 together with 手机
        // gives YOGA_MODE. 瑜伽 alone already covers 瑜伽模式.
        if (str.contains("瑜伽") or str.contains("瑜伽模式")) {
            response = "好的，正在为你调整到瑜伽模式"
            handler.sendEmptyMessage(YOGA_MODE)
        } else if (str.contains("手机模式") or str.contains("手机")) {
            // Any phrase with 手机 gets phone mode here, even when it also names 休闲 or 睡觉, because
            // those branches come later.
            response = PhoneFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, PhoneFeedbackEnum.values().size)].toString()
            handler.sendEmptyMessage(PHONE_MODE)
        } else if (str.contains("休闲模式") or str.contains("休闲")) {
            response = RelaxFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RelaxFeedbackEnum.values().size)].toString()
            handler.sendEmptyMessage(RELAX_MODE)
        } else if (str.contains("一件放屁") || str.contains("一键放平") || str.contains("已经放平") || str.contains("仿品")) {
            // 一键放平 仿品
            response = SleepFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, SleepFeedbackEnum.values().size)].toString()
            // This branch shares SleepFeedbackEnum and SLEEP_MODE with the 睡觉 branch below.
            // Because it sits ahead of the head and foot groups, a phrase such as 床头仿品 gives sleep
            // mode, not REDUCE_TOP.
            handler.sendEmptyMessage(SLEEP_MODE)
        } else if (str.contains("我要睡觉") or str.contains("睡觉") or str.contains("水饺")) {
            response = SleepFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, SleepFeedbackEnum.values().size)].toString()
            handler.sendEmptyMessage(SLEEP_MODE)
        } else if (str.contains("阮") or str.contains("软银") or str.contains("软") or str.contains("染")
                or str.contains("硬") or str.contains("印")) {
            // Any 软, 硬 or similar word enters hardness handling before the head and foot groups,
            // so 床头软一点 is a hardness command. The waist list contains 要, so nearly any phrase with
            // 要 takes the waist path. If a waist phrase then has no left or right word, nothing is
            // sent and the default reply stays.
            if (str.contains("腰") or str.contains("一条") or str.contains("一挑") or str.contains("窈窕") or str.contains("妖") or str.contains("要")) {
                // Left is tested before right, so a phrase with words from both sides acts on the
                // left. For example, 左边腰硬一点 sends LEFT_WAIST_RISE with value 5.
                if (str.contains("左") or str.contains("左边") or str.contains("坐") or str.contains("做") or str.contains("座")) {
                    // 软点 or 软一点 sends 5 with the reduce code, and 硬点 or 硬一点 sends 5 with the rise
                    // code. Any other phrase goes to hardnessGear, which reads an absolute value
                    // and sends it with the waist gear code.
                    if (str.contains("软点") or str.contains("软一点")) {
                        response = HardnessReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessReduceFeedbackEnum.values().size)].toString()
                        setGear(5, handler, LEFT_WAIST_REDUCE)
                    } else if (str.contains("硬点") or str.contains("硬一点")) {
                        response = HardnessRiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessRiseFeedbackEnum.values().size)].toString()
                        setGear(5, handler, LEFT_WAIST_RISE)
                    } else {
                        response = hardnessGear(str, LEFT_WAIST_GEAR, handler)
                    }
                } else if (str.contains("右") or str.contains("右边") or str.contains("有") or str.contains("又") or str.contains("幼")) {
                    if (str.contains("软点") or str.contains("软一点")) {
                        response = HardnessReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessReduceFeedbackEnum.values().size)].toString()
                        setGear(5, handler, RIGHT_WAIST_REDUCE)
                    } else if (str.contains("硬点") or str.contains("硬一点")) {
                        response = HardnessRiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessRiseFeedbackEnum.values().size)].toString()
                        setGear(5, handler, RIGHT_WAIST_RISE)
                    } else {
                        response = hardnessGear(str, RIGHT_WAIST_GEAR, handler)
                    }
                }
            } else if (str.contains("左") or str.contains("坐床") or str.contains("走") or str.contains("痤疮") or str.contains("做") or str.contains("所长") or str.contains("早上")) {
                if (str.contains("软点") or str.contains("软一点")) {
                    response = HardnessReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessReduceFeedbackEnum.values().size)].toString()
                    setGear(5, handler, LEFT_H_REDUCE)
                } else if (str.contains("硬点") or str.contains("硬一点")) {
                    response = HardnessRiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessRiseFeedbackEnum.values().size)].toString()
                    setGear(5, handler, LEFT_H_RISE)
                } else {
                    response = hardnessGear(str, LEFT_H_GEAR, handler)
                }
            } else if (str.contains("右") or str.contains("有床") or str.contains("又") or str.contains("有")) {
                // The same three outcomes as the left side, using the right H codes. If no side
                // word matched at all, no branch runs and the default reply is returned.
                if (str.contains("软点") or str.contains("软一点")) {
                    response = HardnessReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessReduceFeedbackEnum.values().size)].toString()
                    setGear(5, handler, RIGHT_H_REDUCE)
                } else if (str.contains("硬点") or str.contains("硬一点")) {
                    response = HardnessRiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, HardnessRiseFeedbackEnum.values().size)].toString()
                    setGear(5, handler, RIGHT_H_RISE)
                } else {
                    response = hardnessGear(str, RIGHT_H_GEAR, handler)
                }
            }
        } else if (str.contains("床头") or str.contains("头")) {
            // Any 头 enters the head group, provided no earlier branch matched. A side word picks
            // the left or right codes; otherwise the whole-head codes are used. Example: 左边床头高一点
            // sends RISE_LEFT with 2, and 左床头最高点 skips the step test and sends RISE_LEFT with 20.
            // A phrase naming no step or extreme goes to analysisGear for an absolute gear.
            if (str.contains("左") or str.contains("坐") or str.contains("做") or str.contains("座")
                    or str.contains("痤") or str.contains("所")) {
                // 高点 and 低点 are tested before 最高 and 最低, so they skip 最高点 and 最低点, which go
                // the whole range.
                if ((str.contains("高点") and !str.contains("最高点")) or str.contains("高一点")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(2, handler, RISE_LEFT)
                } else if ((str.contains("低点") and !str.contains("最低点")) or str.contains("低一点")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(2, handler, REDUCE_LEFT)
                } else if (str.contains("最高") or str.contains("最搞")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(20, handler, RISE_LEFT)
                } else if (str.contains("最低") or str.contains("最底")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    // The whole range (20) is sent with the reduce code; the handler's floor at 0
                    // gives the lowest position.
                    setGear(20, handler, REDUCE_LEFT)
                } else {
                    response = analysisGear(str, LEFT_TOP_GEAR, handler)
                }
            } else if (str.contains("右") or str.contains("有") or str.contains("又") or str.contains("幼")) {
                // On the right side the 最高 test sits between the raise and lower steps. The 最高点
                // exclusion still keeps 最高点 out of the two-step branch. Here 放平 also counts as
                // lowest, so 右边床头放平 sends REDUCE_RIGHT with 20.
                if ((str.contains("高点") and !str.contains("最高点")) or str.contains("高一点")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(2, handler, RISE_RIGHT)
                } else if (str.contains("最高") or str.contains("最搞")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(20, handler, RISE_RIGHT)
                } else if ((str.contains("低点") and !str.contains("最低点")) or str.contains("低一点")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(2, handler, REDUCE_RIGHT)
                } else if (str.contains("最低") or str.contains("最底") or str.contains("放平") or str.contains("仿品")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(20, handler, REDUCE_RIGHT)
                } else {
                    response = analysisGear(str, RIGHT_TOP_GEAR, handler)
                }
            } else if ((str.contains("高点") and !str.contains("最高点")) or str.contains("高一点")) {
                // With no side word, the whole-head pair RISE_TOP and REDUCE_TOP is used, with the
                // same 2 and 20 values, and TOP_GEAR is used for an absolute gear.
                response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                setGear(2, handler, RISE_TOP)
            } else if (str.contains("最高") or str.contains("最搞")) {
                response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                setGear(20, handler, RISE_TOP)
            } else if ((str.contains("低点") and !str.contains("最低点")) or str.contains("低一点")) {
                response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                setGear(2, handler, REDUCE_TOP)
            } else if (str.contains("最低") or str.contains("最底") or str.contains("放平") or str.contains("仿品")) {
                response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                setGear(20, handler, REDUCE_TOP)
            } else {
                response = analysisGear(str, TOP_GEAR, handler)
            }
        } else if (str.contains("床尾") or str.contains("尾")) {
            // The foot group mirrors the head group with the bottom codes, and 尾 alone is enough
            // to enter it. A phrase holding both 头 and 尾 never gets here, because the head group
            // is tested first. Its left list has no 所.
            if (str.contains("左") or str.contains("坐") or str.contains("做") or str.contains("座")
                    or str.contains("痤")) {
                if ((str.contains("高点") and !str.contains("最高点")) or str.contains("高一点")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(2, handler, RISE_LEFT_BOTTOM)
                } else if (str.contains("最高") or str.contains("最搞")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(20, handler, RISE_LEFT_BOTTOM)
                } else if ((str.contains("低点") and !str.contains("最低点")) or str.contains("低一点")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(2, handler, REDUCE_LEFT_BOTTOM)
                } else if (str.contains("最低") or str.contains("最底") or str.contains("放平") or str.contains("仿品")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(20, handler, REDUCE_LEFT_BOTTOM)
                } else {
                    response = analysisGear(str, LEFT_BOTTOM_GEAR, handler)
                }
            } else if (str.contains("右") or str.contains("有") or str.contains("又") or str.contains("幼")) {
                if ((str.contains("高点") and !str.contains("最高点")) or str.contains("高一点")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(2, handler, RISE_RIGHT_BOTTOM)
                } else if (str.contains("最高") or str.contains("最搞")) {
                    response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                    setGear(20, handler, RISE_RIGHT_BOTTOM)
                } else if ((str.contains("低点") and !str.contains("最低点")) or str.contains("低一点")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(2, handler, REDUCE_RIGHT_BOTTOM)
                } else if (str.contains("最低") or str.contains("最底") or str.contains("放平") or str.contains("仿品")) {
                    response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                    setGear(20, handler, REDUCE_RIGHT_BOTTOM)
                } else {
                    response = analysisGear(str, RIGHT_BOTTOM_GEAR, handler)
                }
            } else if ((str.contains("高点") and !str.contains("最高点")) or str.contains("高一点")) {
                response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                setGear(2, handler, RISE_BOTTOM)
            } else if (str.contains("最高") or str.contains("最搞")) {
                response = RiseFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, RiseFeedbackEnum.values().size)].toString()
                setGear(20, handler, RISE_BOTTOM)
            } else if ((str.contains("低点") and !str.contains("最低点")) or str.contains("低一点")) {
                response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                setGear(2, handler, REDUCE_BOTTOM)
            } else if (str.contains("最低") or str.contains("最底") or str.contains("放平") or str.contains("仿品")) {
                response = ReduceFeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, ReduceFeedbackEnum.values().size)].toString()
                setGear(20, handler, REDUCE_BOTTOM)
            } else {
                response = analysisGear(str, BOTTOM_GEAR, handler)
            }
        }
        return response
    }

    /**
     * Maps a spoken gear to 1..20 and sends it with the given code. The when takes the first
     * matching line; a gear of one numeral skips the 十X档 and 二十档 that hold it, so those reach
     * their own lines. If no gear is found, nothing is sent and a random default reply is returned.
     */
    private fun analysisGear(str: String, type: Int, handler: Handler): String {
        var response = FeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, FeedbackEnum.values().size)].toString()
        val code = when {
            // Example: 床尾调到十二档 fails the 二档 line because of the 十二档 exclusion, and every other
            // line above, then matches 十二档 and yields 12.
            str.contains("高一") or (str.contains("一档") and !str.contains("十一档")) -> 1
            (str.contains("二档") and !str.contains("十二档")) or str.contains("高二") or str.contains("两档") -> 2
            (str.contains("三档") and !str.contains("十三档")) or str.contains("高三") -> 3
            (str.contains("四档") and !str.contains("十四档")) or str.contains("死党") or str.contains("高四") or str.contains("似的") -> 4
            (str.contains("五档") and !str.contains("十五档")) or str.contains("舞蹈") or str.contains("高五") or str.contains("武当") or str.contains("舞的") -> 5
            (str.contains("六档") and !str.contains("十六档")) or str.contains("溜达") or str.contains("高六") -> 6
            (str.contains("七档") and !str.contains("十七档")) or str.contains("器的") -> 7
            (str.contains("八档") and !str.contains("十八档")) or str.contains("八的") -> 8
            (str.contains("九档") and !str.contains("十九档")) or str.contains("酒等") -> 9
            (str.contains("十档") and !str.contains("二十档")) or str.contains("适当") or str.contains("十的") -> 10
            // Arabic-digit gears such as 11档 or 11的 appear only from 11 to 20. A digit gear below
            // 11, such as 5档, matches no line and gives -1.
            str.contains("11的") or str.contains("11档") or str.contains("十一档") -> 11
            str.contains("12的") or str.contains("12档") or str.contains("十二档") -> 12
            str.contains("13的") or str.contains("13档") or str.contains("十三档") -> 13
            str.contains("14的") or str.contains("14档") or str.contains("十四档") -> 14
            str.contains("15的") or str.contains("15档") or str.contains("十五档") -> 15
            str.contains("16的") or str.contains("16档") or str.contains("十六档") -> 16
            str.contains("17的") or str.contains("17档") or str.contains("十七档") -> 17
            str.contains("18的") or str.contains("18档") or str.contains("十八档") -> 18
            str.contains("19的") or str.contains("19档") or str.contains("十九档") -> 19
            str.contains("20的") or str.contains("20档") or str.contains("二十档") -> 20
            else -> -1
        }
        // -1 comes only from the else line, so a positive code always lies between 1 and 20. The
        // reply names 床尾 for the three bottom gear codes and 床头 for every other type. For example,
        // 12 with BOTTOM_GEAR gives 好的，正在为您把床尾高度调至12档.
        if (code > 0) {
            setGear(code, handler, type)
            response = "好的，正在为您把${if (type in intArrayOf(BOTTOM_GEAR, LEFT_BOTTOM_GEAR, RIGHT_BOTTOM_GEAR)) "床尾" else "床头"}高度调至${code}档"
        }
        return response
    }

    /**
     * Sets an absolute hardness in steps of 5 from 5 to 100 for the given code. Chinese numerals
     * from 十五 to 一百 are first read as their digits, so only a lone 五 or 十 reaches the first two
     * branches. The first matching branch wins. With no match, nothing is sent and a random
     * default reply is returned.
     */
    private fun hardnessGear(spoken: String, type: Int, handler: Handler): String {
        // Worked cases: 二十五 matches the first alternative; 二 is at index 1 of the lookup string,
        // giving 2, and it ends in 五, giving 5, so the result is 25. 十五 has 十 at index 0, giving
        // 1, then 5, so 15. 三十 becomes 30, and 一百 becomes 100. Alternatives are tried in order at
        // each position, so 五十五 becomes 55, not 5 followed by 十五.
        val str = Regex("[二三四五六七八九]?十五|[二三四五六七八九]十|一百").replace(spoken) {
            if (it.value == "一百") "100" else "${"十二三四五六七八九".indexOf(it.value[0]) + 1}${if (it.value.endsWith("五")) 5 else 0}"
        }
        // This default is returned unchanged when no branch below matches, and in that case
        // setGear is not called.
        var response = FeedbackEnum.values()[ThreadLocalRandom.current().nextInt(0, FeedbackEnum.values().size)].toString()
        when {
            // A 五 left after the rewrite above is a lone five.
            str.contains("五") -> {
                response = "好的，正在为您把软硬值调到5"
                setGear(5, handler, type)
            }
            // Reached only without 五. A 十 left after the rewrite sends 10.
            str.contains("十") -> {
                response = "好的，正在为您把软硬值调到10"
                setGear(10, handler, type)
            }
            // The digit tests run in ascending order and the first hit wins. None of the two-digit
            // patterns occurs inside 100, so 100 still reaches its own branch. Arabic digits
            // already in the transcript, such as 35, match directly without the rewrite.
            str.contains("15") -> {
                response = "好的，正在为您把软硬值调到15"
                setGear(15, handler, type)
            }
            str.contains("20") -> {
                response = "好的，正在为您把软硬值调到20"
                setGear(20, handler, type)
            }
            str.contains("25") -> {
                response = "好的，正在为您把软硬值调到25"
                setGear(25, handler, type)
            }
            str.contains("30") -> {
                response = "好的，正在为您把软硬值调到30"
                setGear(30, handler, type)
            }
            str.contains("35") -> {
                response = "好的，正在为您把软硬值调到35"
                setGear(35, handler, type)
            }
            str.contains("40") -> {
                response = "好的，正在为您把软硬值调到40"
                setGear(40, handler, type)
            }
            str.contains("45") -> {
                response = "好的，正在为您把软硬值调到45"
                setGear(45, handler, type)
            }
            str.contains("50") -> {
                response = "好的，正在为您把软硬值调到50"
                setGear(50, handler, type)
            }
            str.contains("55") -> {
                response = "好的，正在为您把软硬值调到55"
                setGear(55, handler, type)
            }
            str.contains("60") -> {
                response = "好的，正在为您把软硬值调到60"
                setGear(60, handler, type)
            }
            str.contains("65") -> {
                response = "好的，正在为您把软硬值调到65"
                setGear(65, handler, type)
            }
            str.contains("70") -> {
                response = "好的，正在为您把软硬值调到70"
                setGear(70, handler, type)
            }
            str.contains("75") -> {
                response = "好的，正在为您把软硬值调到75"
                setGear(75, handler, type)
            }
            str.contains("80") -> {
                response = "好的，正在为您把软硬值调到80"
                setGear(80, handler, type)
            }
            str.contains("85") -> {
                response = "好的，正在为您把软硬值调到85"
                setGear(85, handler, type)
            }
            str.contains("90") -> {
                response = "好的，正在为您把软硬值调到90"
                setGear(90, handler, type)
            }
            str.contains("95") -> {
                response = "好的，正在为您把软硬值调到95"
                setGear(95, handler, type)
            }
            str.contains("100") -> {
                response = "好的，正在为您把软硬值调到100"
                setGear(100, handler, type)
            }
        }
        return response
    }

    /**
     * Message.obtain takes a Message from the platform pool. After sendMessage the message belongs
     * to the handler's queue, so it must not be changed here. The handler reads the number back
     * from the Bundle key value and tells commands apart by what. handleMessage runs later on the
     * handler's Looper thread, not inside this call.
     */
    private fun setGear(value: Int, handler: Handler, type: Int) {
        val msg = Message.obtain()
        msg.what = type
        val bundle = Bundle()
        bundle.putInt("value", value)
        msg.data = bundle
        handler.sendMessage(msg)
    }

}
