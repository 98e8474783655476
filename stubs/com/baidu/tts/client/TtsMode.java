/*
 * Stand-in for the Baidu TTS SDK (not served here): the engine mode.
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
