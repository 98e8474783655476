/*
 * Wraps a speech synthesizer behind one lazily created shared instance. speak() builds the
 * synthesizer on first use through initTts(), which creates a handler and a listener that posts to
 * it, fixed voice parameters and the init config. Messages reaching the handler go to handle().
 * release() drops the synthesizer so that a later speak() builds a new one.
 */
package com.ixsania.sleepcloud.tts

import android.os.Handler
import android.os.Message

import com.galvolio.sleep.tts.UiMessageListener
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode

import java.util.HashMap

import zzw.library.App

class TtsUtils private constructor() {

    private var synthesizer: NonBlockSyntherizer? = null

    private val appId = "YOUR_APP_ID"

    private val appKey = "YOUR_APP_KEY"

    private val secretKey = "YOUR_SECRET_KEY"
    private val ttsMode = TtsMode.ONLINE

    private lateinit var mainHandler: Handler


    fun initTts() {
        // Returning early keeps repeated calls from creating a second synthesizer.
        if (null != synthesizer) {
            return
        }

        // Handler() binds to the looper of the thread calling initTts(), so that thread must have
        // a looper.
        mainHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                handle(msg)
            }
        }
        val listener = UiMessageListener(mainHandler)
        val params = getParams()
        val initConfig = InitConfig(appId, appKey, secretKey, ttsMode, params, listener)
        synthesizer = NonBlockSyntherizer(App.instance.baseContext, initConfig, mainHandler)
    }

    private fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // 设置在线发声音人
        params[SpeechSynthesizer.PARAM_SPEAKER] = "0"
        // 设置合成的音量
        params[SpeechSynthesizer.PARAM_VOLUME] = "9"
        // 设置合成的语速
        params[SpeechSynthesizer.PARAM_SPEED] = "4"
        // 设置合成的语调
        params[SpeechSynthesizer.PARAM_PITCH] = "5"

        params[SpeechSynthesizer.PARAM_MIX_MODE] = SpeechSynthesizer.MIX_MODE_DEFAULT

        return params
    }


    fun speak(str: String) {
        if (null == synthesizer) {
            initTts()
        }
        // This relies on initTts() having just assigned synthesizer.
        synthesizer!!.speak(str)
    }

    private fun handle(msg: Message) {
        // Only PRINT messages are printed; all others are ignored.
        if (msg.what == MainHandlerConstant.PRINT) {
            System.out.print(msg)
        }
    }

    fun release() {
        if (null != synthesizer) {
            synthesizer!!.release()
            // Clearing the field lets the next speak() run initTts() again.
            synthesizer = null
        }

    }

    companion object {
        //单例支持多线程
        private var instance: TtsUtils? = null

        private fun getInstance(): TtsUtils? {
            if (instance == null) {
                instance = TtsUtils()
            }
            return instance
        }

        /**
         * Creation happens inside getInstance(), so the instance is built on the first call to
         * get().
         */
        @Synchronized
        fun get(): TtsUtils {
            return getInstance()!!
        }
    }
}
