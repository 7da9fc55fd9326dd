// A plain stand-in for the Baidu speech synthesis service (com.baidu.tts.client): it reports speech but makes no sound.
package com.baidu.tts.client;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The speech engine. speak() queues an utterance; a worker thread then reports, for each in turn,
 * onSynthesizeStart, onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged and
 * onSpeechFinish to the listener, without delay and without sound. stop() drops the queued and
 * running utterances: no further report comes for them.
 */
public class SpeechSynthesizer {

    /** Voice (0 to 5 in the service); no effect here. */
    public static final String PARAM_SPEAKER = "per";
    /** Speed (0 to 9 in the service); no effect here. */
    public static final String PARAM_SPEED = "spd";

    /** How many characters one progress report moves on. */
    private static final int PROGRESS_STEP = 10;

    private static SpeechSynthesizer instance;

    private final AtomicInteger generation = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SpeechSynthesizer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile SpeechSynthesizerListener listener;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Takes the app's context; the stand-in needs none. */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Takes a synthesis parameter such as PARAM_SPEED; it changes nothing here. Returns 0 (success). */
    public int setParam(String key, String value) {
        return 0;
    }

    /** Gets the engine ready. Returns 0 (success). */
    public int initTts(TtsMode mode) {
        return 0;
    }

    /** Queues the text as the utterance utteranceId. Returns 0 (success). */
    public int speak(final String text, final String utteranceId) {
        final int current = generation.get();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                SpeechSynthesizerListener l = listener;
                if (l == null || stopped(current)) return;
                l.onSynthesizeStart(utteranceId);
                if (stopped(current)) return;
                l.onSynthesizeFinish(utteranceId);
                if (stopped(current)) return;
                l.onSpeechStart(utteranceId);
                int length = text == null ? 0 : text.length();
                for (int progress = 0; progress < length; progress += PROGRESS_STEP) {
                    if (stopped(current)) return;
                    l.onSpeechProgressChanged(utteranceId, progress);
                }
                if (stopped(current)) return;
                l.onSpeechProgressChanged(utteranceId, length);
                if (stopped(current)) return;
                l.onSpeechFinish(utteranceId);
            }
        });
        return 0;
    }

    private boolean stopped(int current) {
        return generation.get() != current;
    }

    /** Stops speaking and drops what was queued. Returns 0 (success). */
    public int stop() {
        generation.incrementAndGet();
        return 0;
    }

    /** Stops and frees the engine; getInstance() then makes a new one. */
    public void release() {
        stop();
        worker.shutdown();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
