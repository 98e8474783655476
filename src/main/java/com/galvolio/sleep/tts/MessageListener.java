/*
 * Receives speech synthesis and playback callbacks from the synthesizer SDK and writes each event
 * to the Android log under one tag. Synthesis start and finish and playback start and finish go
 * through sendMessage as info lines. Errors go through sendErrorMessage as error lines with the
 * SDK's description, code and utterance id. Data chunks are logged directly at info level with
 * their progress, and playback progress is ignored. The audio bytes are never used, and subclasses
 * can override sendMessage(String, boolean) to send the same text elsewhere.
 */
package com.galvolio.sleep.tts;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.ixsania.sleepcloud.tts.MainHandlerConstant;

/**
 * 合成回调监听，仅仅为了日志
 */
public class MessageListener implements SpeechSynthesizerListener , MainHandlerConstant {


    private static final String TAG = "MessageListener";

    /**
     * 开始合成
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    /**
     * 合成数据和进度的回调
     *
     * @param data        合成的音频数据
     * @param progress    文本按字符切分的进度
     */
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
    }

    /**
     * The SDK calls this four-argument form, which drops engineType and reuses the three-argument
     * logging.
     */
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {
        onSynthesizeDataArrived(utteranceId, data, progress);
    }

    /**
     * 合成正常结束
     */
    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, 序列号:" + utteranceId);
    }

    /**
     * 播放开始
     */
    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, 序列号:" + utteranceId);
    }

    /**
     * 播放进度回调
     *
     * @param progress    文本按字符切分的进度
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    /**
     * 播放正常结束
     */
    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, 序列号:" + utteranceId);
    }

    /**
     * 合成或者播放过程中出错
     *
     * @param error       包含错误码和错误信息
     */
    @Override
    public void onError(String utteranceId, SpeechError error) {
        sendErrorMessage("错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + utteranceId);
    }

    private void sendErrorMessage(String message) {
        sendMessage(message, true);
    }

    private void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * The isError flag picks the level: true writes with Log.e, false with Log.i. It is protected
     * so a subclass can redirect every message from this one point.
     */
    protected void sendMessage(String message, boolean isError) {
        if (isError) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG,message);
        }
    }
}
