/*
 * Stand-in for the Baidu TTS SDK (not served here), in place of the cloud synthesizer: speak(text)
 * logs "TTS speak: <text>" (android.util.Log and System.out), keeps the text in a list a run reads
 * with spoken(), and reports synthesis and playback start/finish to the listener. No sound is made.
 * release() ends the engine; getInstance() then gives a new one.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";

    private static final String TAG = "SpeechSynthesizer";
    private static final List<String> SPOKEN = new ArrayList<>();
    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private String appId;
    private boolean initialised;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Every text spoken so far in this process, oldest first. */
    public static List<String> spoken() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        Log.i(TAG, "initTts " + mode + " appId=" + appId + " params=" + params);
        initialised = true;
        return 0;
    }

    /** Returns 0, or -1 when the engine is not initialised (or released). */
    public synchronized int speak(String text) {
        if (!initialised) {
            return -1;
        }
        String id = String.valueOf(utterances++);
        Log.i(TAG, "TTS speak: " + text);
        System.out.println("TTS speak: " + text);
        synchronized (SPOKEN) {
            SPOKEN.add(text);
        }
        if (listener != null) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
            listener.onSpeechProgressChanged(id, text.length());
            listener.onSpeechFinish(id);
        }
        return 0;
    }

    public synchronized int release() {
        initialised = false;
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }
}
