/*
 * Stand-in for the Baidu speech recognition SDK (not served here), in place of the cloud
 * recogniser: "asr.start" begins listening; "asr.stop" ends it and hands the listeners the
 * sentence the user said as an "asr.partial" event carrying a final result; "asr.cancel" ends it
 * with no result. The run supplies the sentence through setSentence(String); with none set
 * nothing was heard and no result comes.
 * Events arrive on the main thread.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    private static volatile String sentence;

    public static EventManager create(Context context, String name) {
        return new Recognizer();
    }

    /** The words the user says into the microphone from now on (null: nothing is heard). */
    public static void setSentence(String words) {
        sentence = words;
    }

    private static class Recognizer implements EventManager {
        private static final String TAG = "EventManager";
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean listening;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            Log.i(TAG, name + " " + params);
            if ("asr.start".equals(name)) {
                listening = true;
            } else if ("asr.cancel".equals(name)) {
                listening = false;
            } else if ("asr.stop".equals(name) && listening) {
                listening = false;
                String words = sentence;
                if (words != null && !words.isEmpty()) {
                    post("asr.partial", finalResult(words));
                }
            }
        }

        private void post(final String name, final String params) {
            Log.i(TAG, name + " " + params);
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }

        private static String finalResult(String words) {
            try {
                JSONObject origin = new JSONObject()
                        .put("err_no", 0)
                        .put("result", new JSONObject().put("word", new JSONArray().put(words)))
                        .put("sn", UUID.randomUUID().toString());
                return new JSONObject()
                        .put("results_recognition", new JSONArray().put(words))
                        .put("origin_result", origin)
                        .put("error", 0)
                        .put("best_result", words)
                        .put("result_type", "final_result")
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
