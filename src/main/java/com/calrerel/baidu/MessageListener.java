/*
 * Receives speech synthesizer callbacks. When an utterance finishes playing, it posts a
 * ListenerBookEvent carrying the utterance id on the default EventBus. On an error it shows a
 * toast with the description, code and utterance id. The other callbacks do nothing.
 */
package com.calrerel.baidu;

import android.app.Activity;

import com.calrerel.event.ListenerBookEvent;
import com.calrerel.utils.ToastUtils;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

import org.greenrobot.eventbus.EventBus;

public class MessageListener implements SpeechSynthesizerListener {

    /**
     * Used only as the toast context in onError.
     */
    private  Activity activity;

    public MessageListener(Activity activity){

        this.activity = activity;
    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        EventBus.getDefault().post(new ListenerBookEvent(true, utteranceId));
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        ToastUtils.showToast(activity,
                "错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + utteranceId);
    }
}
