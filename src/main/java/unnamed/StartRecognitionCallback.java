package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Finishes a speechStart once the locale's on-device support is known, then listens to the
 * recognizer it started. Results reach Flutter as events, each with the session_id:
 * "speech_partial" and "speech_final" (with "text", the best match, "" when there is none) and
 * "speech_error" (with "error", the SpeechRecognizer error code). A final result or an error ends
 * the session. Anything the recognizer reports after the session stopped being current is dropped.
 */
public final class StartRecognitionCallback implements UnaryFunction, RecognitionListener {
    public final VoiceSessionHandler handler;
    /** The speechStart call that this answers. */
    public final MethodCall call;
    public final String token;
    public final long generation;
    public final long counter;
    public final MethodResult result;
    public final String sessionId;
    public final String locale;

    public StartRecognitionCallback(VoiceSessionHandler handler, MethodCall call, String token, long generation,
            long counter, MethodResult result, String sessionId, String locale) {
        this.handler = handler;
        this.call = call;
        this.token = token;
        this.generation = generation;
        this.counter = counter;
        this.result = result;
        this.sessionId = sessionId;
        this.locale = locale;
    }

    @Override
    public Object apply(Object supported) {
        // The session id null checks that no session started while support was checked; a
        // cancel, account change or newer start has raised the counter or changed the account.
        if (Boolean.TRUE.equals(supported)
                && VoiceSessionHandler.isSessionCurrent(generation, counter, handler, token, null)) {
            try {
                SpeechRecognizer recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(handler.activity);
                handler.sessionId = sessionId;
                handler.recognizer = recognizer;
                recognizer.setRecognitionListener(this);
                recognizer.startListening(VoiceSessionHandler.recognizerIntent(locale));
                result.success(null);
                return null;
            } catch (Throwable e) {
                // Drops whatever part of the session was set up.
                handler.cancelSession(false);
            }
        }
        result.error("voice_unavailable", null, null);
        return null;
    }

    private boolean isCurrent() {
        return VoiceSessionHandler.isSessionCurrent(generation, counter, handler, token, sessionId);
    }

    private static String bestMatch(Bundle results) {
        ArrayList<String> matches = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return matches == null || matches.isEmpty() || matches.get(0) == null ? "" : matches.get(0);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (isCurrent()) {
            handler.sendEvent(MapBuilders.mapOf(new KeyValue("kind", "speech_partial"), new KeyValue("session_id", sessionId),
                    new KeyValue("text", bestMatch(partialResults))));
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (isCurrent()) {
            handler.sendEvent(MapBuilders.mapOf(new KeyValue("kind", "speech_final"), new KeyValue("session_id", sessionId),
                    new KeyValue("text", bestMatch(results))));
            // Raising the counter here also makes a pending speechStop check do nothing.
            handler.cancelSession(false);
        }
    }

    @Override
    public void onError(int error) {
        if (isCurrent()) {
            handler.sendEvent(MapBuilders.mapOf(new KeyValue("kind", "speech_error"), new KeyValue("session_id", sessionId),
                    new KeyValue("error", error)));
            handler.cancelSession(false);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
