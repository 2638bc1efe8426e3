/*
 * Singleton that wraps the platform TextToSpeech for reading aloud and SpeechRecognizer for
 * dictation, reporting through two listener classes meant to be overridden. init stores an
 * application context, used whenever a caller passes a null context. Each engine is created once
 * by its init method; later init calls only swap the listener, and after release the next init
 * builds new engines. speak sets speakingText, speaking and paused; completion and stop clear
 * them, and pause/resume replays the stored text from the start.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;

/**
 * 语音：合成（朗读）与识别（听写），用系统的 TextToSpeech 与 SpeechRecognizer。
 * 识别错误按讯飞的错误码交给 onError2：10114 网络，20002 超时，10118 没听到话，20006 录音失败，其余 20999
 */
public class VoiceManager {
    /**
     * Fallback context set by init; it is null until init is called.
     */
    private static Context appContext;
    private static VoiceManager instance;

    private TextToSpeech synthesizer;
    /**
     * Set later by the engine's init callback; until that reports success, speak calls are dropped
     * and speaking stays false.
     */
    private boolean synthesizerReady;
    private SimpleSynthesizerResultListener synthesizerListener;
    /**
     * Text last passed to speak, kept for resumeSpeaking; it is cleared on completion or stop.
     */
    private String speakingText;
    /**
     * True only from an accepted speak call until done, error, pause or stop.
     */
    private boolean speaking;
    /**
     * True after pauseSpeaking, until the next speak or stopSpeaking.
     */
    private boolean paused;

    private SpeechRecognizer recognizer;
    private SimpleOnSpeechRecognizerResultListener recognizerListener;

    public static void init(Context context) {
        // Prefers the application context so that no activity is kept alive; falls back to the
        // given context if that has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public void initSynthesizerWithListener(Context context, SimpleSynthesizerResultListener listener) {
        synthesizerListener = listener;
        // The engine is created only once; later calls just replace the listener, for example when
        // another screen registers its own callbacks.
        if (synthesizer != null) {
            return;
        }
        synthesizer = new TextToSpeech(context(context), status -> synthesizerReady = status == TextToSpeech.SUCCESS);
        synthesizer.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                speaking = false;
                // Clearing the text means that resumeSpeaking after a finished read does nothing.
                speakingText = null;
                if (synthesizerListener != null) {
                    synthesizerListener.onCompleted(null);
                }
            }

            @Override
            public void onError(String utteranceId) {
                speaking = false;
                if (synthesizerListener != null) {
                    // An error leaves speakingText in place and reports the generic code 20999.
                    synthesizerListener.onCompleted(new SpeechError(20999, "synthesize error"));
                }
            }
        });
    }

    public void initRecognizerWithListener(Context context, SimpleOnSpeechRecognizerResultListener listener) {
        recognizerListener = listener;
        // If the device has no recognition service, recognizer stays null, isRecognizerReady
        // returns false and startListening does nothing.
        if (recognizer != null || !SpeechRecognizer.isRecognitionAvailable(context(context))) {
            return;
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context(context));
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // For example, 4 dB gives 6*9/12 = 4.5, truncated to 4; values outside -2..10 are
                // not clamped, so -5 dB gives -2.
                if (recognizerListener != null) {
                    // -2..10 dB 换成 0..9 级
                    recognizerListener.onVolumeChanged2((int) ((rmsdB + 2) * 9 / 12), null);
                }
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                if (recognizerListener != null) {
                    recognizerListener.onError2(new SpeechError(toSpeechErrorCode(error), "recognize error " + error));
                }
            }

            @Override
            public void onResults(Bundle results) {
                deliver(results, true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                // Partial results arrive because startListening asks for them, and they are passed
                // on with isLast false.
                deliver(partialResults, false);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    /**
     * Uses only the first candidate text. An empty final result becomes error 10118, while an
     * empty partial result is ignored.
     */
    private void deliver(Bundle results, boolean isLast) {
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (recognizerListener != null && texts != null && !texts.isEmpty()) {
            recognizerListener.onTextResult(texts.get(0), isLast);
        } else if (recognizerListener != null && isLast) {
            recognizerListener.onError2(new SpeechError(10118, "no match"));
        }
    }

    /**
     * ERROR_NETWORK and ERROR_SERVER both map to 10114, and any code not listed, such as
     * ERROR_CLIENT, maps to 20999.
     */
    static int toSpeechErrorCode(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_SERVER:
                return 10114;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return 20002;
            case SpeechRecognizer.ERROR_NO_MATCH:
                return 10118;
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return 20006;
            default:
                return 20999;
        }
    }

    private static Context context(Context context) {
        // Returns null when both are null, that is, when init was never called.
        return context != null ? context : appContext;
    }

    public void speak(String text) {
        speakingText = text;
        paused = false;
        // QUEUE_FLUSH drops anything still queued; speaking reflects only whether the engine
        // accepted the request.
        speaking = synthesizer != null && synthesizerReady
                && synthesizer.speak(text, TextToSpeech.QUEUE_FLUSH, null, "voice") == TextToSpeech.SUCCESS;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * 停下朗读并记住这段话，resumeSpeaking 时从头再读
     */
    public void pauseSpeaking() {
        // Only an active read can be paused; pausing while idle leaves paused false, so resume
        // then does nothing.
        if (speaking && synthesizer != null) {
            synthesizer.stop();
            speaking = false;
            paused = true;
        }
    }

    public void resumeSpeaking() {
        if (paused && speakingText != null) {
            // Restarts from the first word, because stop discarded the utterance; speak also
            // resets paused.
            speak(speakingText);
        }
    }

    /**
     * Unlike pause, this forgets the text, so resume cannot restart it.
     */
    public void stopSpeaking() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
        speaking = false;
        paused = false;
        speakingText = null;
    }

    public boolean isRecognizerReady() {
        return recognizer != null;
    }

    public void startListening() {
        if (recognizer != null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Turns on partial results, so deliver also receives text while the user is still
            // speaking.
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizer.startListening(intent);
        }
    }

    public void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    public void release() {
        // Stops speech first so that the state flags are reset; the fields are then nulled, so
        // later init calls create new engines.
        stopSpeaking();
        if (synthesizer != null) {
            synthesizer.shutdown();
            synthesizer = null;
            synthesizerReady = false;
        }
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * 朗读结果（error 为 null 表示读完）
     */
    public static class SimpleSynthesizerResultListener {
        /**
         * Empty by default, so a caller overrides only what it needs.
         */
        public void onCompleted(SpeechError error) {
        }
    }

    /**
     * 识别结果：文字（isLast 为整句结束）、错误、音量（0..9）
     */
    public static class SimpleOnSpeechRecognizerResultListener {
        /**
         * All three methods do nothing unless overridden; onError2 receives the mapped codes, and
         * onVolumeChanged2 is always given null data by VoiceManager.
         */
        public void onTextResult(String result, boolean isLast) {
        }

        public void onError2(SpeechError error) {
        }

        public void onVolumeChanged2(int volumeLevel, byte[] data) {
        }
    }
}
