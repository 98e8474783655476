/*
 * Stand-in for the Baidu speech recognition SDK (not served here): the recogniser the app drives
 * with named events ("asr.start", "asr.stop", "asr.cancel").
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
