// A plain stand-in for the Baidu speech synthesis service (com.baidu.tts.client): it reports speech but makes no sound.
package com.baidu.tts.client;

/**
 * How the engine synthesizes; this stand-in has only the online mode.
 */
public enum TtsMode {
    ONLINE
}
