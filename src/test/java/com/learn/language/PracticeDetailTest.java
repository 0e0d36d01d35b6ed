/*
 * Robolectric tests that start PracticeDetail in modes 1, 2 and 3 with the words of lessons 1 and
 * 2 from the test database. They use PracticeDetail1Test's helpers to start the screen, pick an
 * answer and build a speech result. Each test checks either the progress bar or the class of the
 * view placed at R.id.listening.
 */
package com.learn.language;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.learn.language.PracticeDetail1Test.answerOf;
import static com.learn.language.PracticeDetail1Test.choose;
import static com.learn.language.PracticeDetail1Test.recognized;
import static com.learn.language.PracticeDetail1Test.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.language.learnczech.R;
import com.learn.language.customview.ChoiceQuestionView;
import com.learn.language.customview.ReadingPracticeView;
import com.learn.language.dto.DetailDTO;

import app.database.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeDetailTest {
    /**
     * Reassigned before every test, so the words removed in the reading test never reach another
     * test.
     */
    private List<DetailDTO> words;

    @Before
    public void loadWords() throws Exception {
        // Both lessons are fetched in one call by passing their ids as a comma-separated string.
        words = TestDb.open(RuntimeEnvironment.getApplication()).getDetailsBySubIds("1,2");
    }

    /**
     * One right answer moves this value to 1 in both answer tests.
     */
    private static int progress(Activity screen) {
        return ((LinearProgressIndicator) screen.findViewById(R.id.progressBar2)).getProgress();
    }

    @Test
    public void opensAListeningQuestionAndCountsARightAnswer() throws Exception {
        // The int passed to start selects the mode; with 1 the view at R.id.listening is a
        // ChoiceQuestionView.
        PracticeDetail screen = start(PracticeDetail.class, 1, words);
        assertEquals(ChoiceQuestionView.class, screen.findViewById(R.id.listening).getClass());
        choose(screen, words, true);
        assertEquals(1, progress(screen));
    }

    @Test
    public void spokenRightAnswerCounts() throws Exception {
        PracticeDetail screen = start(PracticeDetail.class, 2, words);
        // Pressing the mic makes the screen ask for RECORD_AUDIO, and the next line answers that
        // request as granted with code 100.
        screen.findViewById(R.id.imgMicro).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen.onRequestPermissionsResult(100, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_GRANTED});
        // Once the permission is granted, the screen starts a recognizer for a result; that intent
        // is answered with the expected answer as the recognized text.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, recognized(asked, answerOf(screen, words)));
        // Idling the main looper lets work posted by the result run before the progress is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, progress(screen));
    }

    @Test
    public void readingShowsAQuestionWhenEveryAnswerIsOneWord() throws Exception {
        // Removes every word whose trimmed Czech contains a space, so mode 3 only sees single-word
        // answers and shows a ReadingPracticeView.
        words.removeIf(word -> word.czech.trim().contains(" "));
        PracticeDetail screen = start(PracticeDetail.class, 3, words);
        assertEquals(ReadingPracticeView.class, screen.findViewById(R.id.listening).getClass());
    }
}
