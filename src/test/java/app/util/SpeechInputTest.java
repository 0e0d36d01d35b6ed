/*
 * Checks that SpeechInput allows one listening session at a time: a second start while listening
 * asks nothing of the recognizer, and a result or an error ends the session so the next start
 * listens again.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest {
    /**
     * Collects what onResults receives.
     */
    private final List<String> heard = new ArrayList<>();

    /** Calls start and tells whether the recognizer was asked to listen. */
    private static boolean listens(SpeechInput input, ShadowSpeechRecognizer recognizer) {
        // Clears the shadow's last intent first, so a non-null intent afterwards can only come
        // from this start call.
        ReflectionHelpers.setField(ReflectionHelpers.callInstanceMethod(recognizer, "getState"), "recognizerIntent", null);
        input.start();
        return recognizer.getLastRecognizerIntent() != null;
    }

    @Test
    public void aResultOrAnErrorEndsTheSessionSoTheNextStartListens() {
        SpeechInput input = new SpeechInput(RuntimeEnvironment.getApplication(), new SpeechResultListener() {
            @Override
            public void onResults(ArrayList<String> results) {
                heard.addAll(results);
            }

            @Override
            public void onPartialResults(String text) {
            }
        });
        // The recognizer created most recently, which is the one the SpeechInput constructor made.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(listens(input, recognizer));
        assertFalse(listens(input, recognizer));

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("ahoj")));
        // Results are passed on to the listener as a list and end the session.
        recognizer.triggerOnResults(results);
        assertEquals(Arrays.asList("ahoj"), heard);
        assertTrue(listens(input, recognizer));

        // An error with no result also ends the session.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(listens(input, recognizer));
    }
}
