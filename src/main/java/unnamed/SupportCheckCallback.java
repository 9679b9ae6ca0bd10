package unnamed;

import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;
import android.speech.SpeechRecognizer;

/**
 * Answers checkOnDeviceSupport from the recognizer's support check. The locale counts as
 * supported when it is installed on the device or can be recognized on the device; a failed
 * check counts as unsupported.
 */
public final class SupportCheckCallback implements RecognitionSupportCallback {
    public final String locale;
    public final BooleanFlag finished;
    public final SpeechRecognizer recognizer;
    public final UnaryFunction callback;

    public SupportCheckCallback(String locale, BooleanFlag finished, SpeechRecognizer recognizer, UnaryFunction callback) {
        this.locale = locale;
        this.finished = finished;
        this.recognizer = recognizer;
        this.callback = callback;
    }

    @Override
    public void onSupportResult(RecognitionSupport support) {
        boolean supported = support.getInstalledOnDeviceLanguages().contains(locale)
                || support.getSupportedOnDeviceLanguages().contains(locale);
        VoiceSessionHandler.finishSupportCheck(finished, recognizer, callback, supported);
    }

    @Override
    public void onError(int error) {
        VoiceSessionHandler.finishSupportCheck(finished, recognizer, callback, false);
    }
}
