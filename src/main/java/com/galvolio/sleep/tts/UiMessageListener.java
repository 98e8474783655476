/*
 * Forwards each TTS callback message to the UI Handler as a PRINT message whose obj is the text,
 * after the parent class has handled it; the error flag is not passed on.
 */
package com.galvolio.sleep.tts;

import android.os.Handler;
import android.os.Message;

/**
 * 在 MessageListener 的基础上，把回调信息发送给 UI 的 Handler
 */
public class UiMessageListener extends MessageListener {

    private final Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    protected void sendMessage(String message, boolean isError) {
        super.sendMessage(message, isError);
        Message.obtain(mainHandler, PRINT, message).sendToTarget();
    }
}
