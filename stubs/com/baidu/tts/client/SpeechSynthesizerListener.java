// A plain stand-in for the Baidu speech synthesis service (com.baidu.tts.client): it reports speech but makes no sound.
package com.baidu.tts.client;

/**
 * Hears the progress of each utterance given to {@link SpeechSynthesizer#speak(String, String)}.
 * The calls come on the engine's worker thread.
 */
public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError speechError);
}
