package com.ixsania.sleepcloud.tts;

/**
 * Message codes the TTS classes post to the UI handler; TtsUtils prints only PRINT.
 */
public interface MainHandlerConstant {
    int PRINT = 0;
}
