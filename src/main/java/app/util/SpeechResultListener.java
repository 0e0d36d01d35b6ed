package app.util;

import java.util.ArrayList;

/**
 * Receives what SpeechInput recognises: the final alternatives, the running partial text and, when
 * recognition fails, a readable message (ignored unless a screen wants it).
 */
public interface SpeechResultListener {
    void onResults(ArrayList<String> results);

    void onPartialResults(String text);

    /**
     * Empty default, so listeners need only implement the two result methods.
     */
    default void onError(String message) {
    }
}
