// A plain stand-in for the Baidu speech synthesis service (com.baidu.tts.client): it reports speech but makes no sound.
package com.baidu.tts.client;

/**
 * What went wrong with an utterance.
 */
public class SpeechError {

    public int code;
    public String description;
}
