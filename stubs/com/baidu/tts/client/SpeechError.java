/*
 * Stand-in for the Baidu TTS SDK (not served here): an error reported to onError.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
