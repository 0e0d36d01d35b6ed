/*
 * Runs Czech free-form speech recognition through one SpeechRecognizer. The constructor builds the
 * recognizer and a fixed recognition intent; start and stop begin and end a session guarded by the
 * listening flag. The recognizer then reports to this object's RecognitionListener methods, which
 * pass the best partial guess, the full result list or a readable error message to the
 * SpeechResultListener. destroy releases the recognizer, and start and stop do nothing after it.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class SpeechInput implements RecognitionListener {

    private SpeechRecognizer recognizer;
    private final Intent intent;
    private final SpeechResultListener callback;
    private boolean listening;

    public SpeechInput(Context context, SpeechResultListener callback) {
        this.callback = callback;
        // The platform requires SpeechRecognizer methods to be called on the main thread, so the
        // constructor and start, stop and destroy belong there.
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // Language, language preference and the only-return flag together keep the results to
        // Czech.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "cs-CZ");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "cs-CZ");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
        // Partial results make the recognizer call onPartialResults while the user is still
        // speaking.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // A 2000 ms pause is taken as the end of the spoken input.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000L);
    }

    /**
     * Any code other than these SpeechRecognizer errors gets the generic retry message.
     */
    private String errorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Network error";
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "Error from server";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Client side error";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            default:
                message = "Didn't understand, please try again.";
                break;
        }
        return message;
    }

    public void destroy() {
        listening = false;
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.destroy();
            // After this, start and stop are no-ops, and recognition needs a new SpeechInput.
            recognizer = null;
        }
    }

    /**
     * The listening flag blocks a second startListening while one session runs; recognition fails
     * if it is started again too soon. A result or an error ends the session.
     */
    public void start() {
        if (!listening && recognizer != null) {
            listening = true;
            recognizer.startListening(intent);
        }
    }

    public void stop() {
        if (listening && recognizer != null) {
            recognizer.stopListening();
        }
        // The flag is cleared even when no session was running, so start can be called again right
        // away.
        listening = false;
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // The flag is cleared before the callback runs, so the callback may call start to retry.
        listening = false;
        String errorMessage = errorMessage(error);
        if (callback != null)
            callback.onError(errorMessage);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // A null bundle or a missing result list yields nothing and the callback is skipped.
        ArrayList<String> matches = partialResults == null ? null
                : partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the best partial guess is handed on.
        if (callback != null && matches != null && !matches.isEmpty()) {
            callback.onPartialResults(matches.get(0));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        // A result ends the session whether or not anyone is listening for it.
        listening = false;
        if (results != null && callback != null) {
            // The list is passed on as it is and may be null if the bundle lacks the key.
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            callback.onResults(matches);
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }
}
