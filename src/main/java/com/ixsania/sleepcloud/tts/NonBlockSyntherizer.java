/*
 * Runs the speech engine on its own HandlerThread. The constructor starts the thread and queues
 * initialisation, and speak and release queue their work behind it, so the work runs in call order
 * and off the caller's thread. Initialisation results reach the main handler as PRINT messages.
 * After release the looper quits and is no longer running.
 */
package com.ixsania.sleepcloud.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * 在子线程中初始化合成引擎，speak 和 release 也在该线程中依次执行，不阻塞主线程
 */
public class NonBlockSyntherizer implements MainHandlerConstant {

    private final Handler mainHandler;
    private final HandlerThread thread;
    private final Handler worker;
    /**
     * Assigned and used only on the worker thread, so it is set before any queued speak or release
     * runs.
     */
    private SpeechSynthesizer synthesizer;

    public NonBlockSyntherizer(final Context context, final InitConfig config, Handler mainHandler) {
        this.mainHandler = mainHandler;
        thread = new HandlerThread("NonBlockSyntherizer");
        thread.start();
        worker = new Handler(thread.getLooper());
        worker.post(new Runnable() {
            @Override
            public void run() {
                init(context, config);
            }
        });
    }

    private void init(Context context, InitConfig config) {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(config.getListener());
        synthesizer.setAppId(config.getAppId());
        synthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        for (Map.Entry<String, String> param : config.getParams().entrySet()) {
            synthesizer.setParam(param.getKey(), param.getValue());
        }
        // 0 means success; any other value is the engine's error code, which is appended to the
        // failure text.
        int result = synthesizer.initTts(config.getTtsMode());
        if (result == 0) {
            Message.obtain(mainHandler, PRINT, "合成引擎初始化成功").sendToTarget();
        } else {
            Message.obtain(mainHandler, PRINT, "合成引擎初始化失败, 错误码:" + result).sendToTarget();
        }
    }

    /**
     * Queued behind the initialisation, so a text spoken right after construction is not lost.
     */
    public void speak(final String text) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                synthesizer.speak(text);
            }
        });
    }

    public void release() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                synthesizer.release();
                // Quitting after release ends the worker's looper. Messages still queued behind
                // this one are discarded, and later posts are not run.
                thread.quit();
            }
        });
    }
}
