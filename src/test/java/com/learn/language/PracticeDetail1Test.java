/*
 * Tests PracticeDetail1's listening and spoken sessions: progress per answer, the end dialog after
 * ten right answers, the text shown for a wrong one, the stored point and mistake, when the daily
 * goal is recorded, and how a spoken answer is judged. start() builds a screen for ids "1,2" with
 * point 4 and mistake 2, waits for its own load, and hands in the rows if the no-data dialog
 * appeared instead. choose() finds the right answer by matching the shown translation against the
 * rows. speak() holds the mic and answers the recognizer request with given text.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;
import com.learn.language.dto.StaDTO;

import app.database.TestDb;
import app.util.AppPreferences;
import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeDetail1Test {

    /**
     * The exact message of the dialog the screen shows when its own load finds no rows.
     */
    static final String NO_DATA = "No data, please try another part!";
    private List<DetailDTO> words;

    @Before
    public void loadWords() throws Exception {
        // Words of lessons 1 and 2, the same ids start() passes as "ids".
        words = TestDb.open(RuntimeEnvironment.getApplication()).getDetailsBySubIds("1,2");
    }

    /**
     * Behind the package check the screen's own load answers no data; the rows come after it.
     * Under OpenWordDao the screen loads the same rows itself.
     */
    static <T extends Activity> T start(Class<T> screen, int mode, List<DetailDTO> rows) throws Exception {
        // index picks the mode: 1 is listening, 2 is spoken answers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("index", mode).putExtra("ids", "1,2").putExtra("cateName", "Lesson")
                .putExtra("point", 4).putExtra("mistake", 2);
        // A premium learner: no ads in the way while the screen starts.
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setPremium(true);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        prefs.setPremium(false);
        TextView question = activity.findViewById(R.id.tvEnglish);
        // Waits up to 500 rounds of 10 ms, stopping as soon as the no-data dialog shows or the
        // question has text.
        for (int i = 0; i < 500 && !NO_DATA.equals(dialogMessage()) && question.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // An empty question means the screen loaded nothing, so the dialog must be the no-data one
        // and the rows are handed in.
        if (question.length() == 0) {
            assertEquals(NO_DATA, dialogMessage());
            ((app.util.DataCallback) activity).onDataLoaded(new ArrayList<>(rows));
        }
        return activity;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog has been shown yet; otherwise the text of the platform message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text to answer: the one in the language learnt of the word whose translation is shown. */
    static String answerOf(Activity screen, List<DetailDTO> rows) {
        String shown = ((TextView) screen.findViewById(R.id.tvEnglish)).getText().toString();
        String own = AppPreferences.getInstance(screen).getLanguageList();
        for (DetailDTO row : rows) {
            // Compares the row's text in the learner's own language with the question; the match's
            // text in R.string.lang is the answer, and no match fails with the shown text.
            if (AppUtils.getLocalizedText(own, row, true).equals(shown)) {
                return AppUtils.getLocalizedText(screen.getString(R.string.lang), row, true);
            }
        }
        throw new AssertionError(shown);
    }

    /** Taps the right (or a wrong) choice, then Continue. */
    static void choose(Activity screen, List<DetailDTO> rows, boolean right) {
        String answer = answerOf(screen, rows);
        // The choice buttons are the children of the listening container's first child.
        ViewGroup choices = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.listening)).getChildAt(0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i);
            // Hidden choices are skipped; with right true the first visible choice equal to the
            // answer is tapped, with right false the first visible one that differs.
            if (choice.getVisibility() == View.VISIBLE && choice.getText().toString().equals(answer) == right) {
                choice.performClick();
                break;
            }
        }
        // Continue is tapped after every choice, right or wrong.
        screen.findViewById(R.id.tvContinue).performClick();
    }

    private int progress(Activity screen) {
        // The bar's value counts right answers in the session.
        return ((LinearProgressIndicator) screen.findViewById(R.id.progressBar2)).getProgress();
    }

    private void playSession() throws Exception {
        PracticeDetail1 screen = start(PracticeDetail1.class, 1, words);
        // Ten right answers end a listening session.
        for (int i = 0; i < 10; i++) {
            choose(screen, words, true);
        }
    }

    /** The statistic row of the first id, as the screen's own WordDao left it. */
    private StaDTO statistic() throws Exception {
        // Read back through TestDb after the session, so it shows what the screen stored.
        return TestDb.open(RuntimeEnvironment.getApplication()).getStatistics(1, null).get(0);
    }

    @Test
    @Config(shadows = OpenWordDao.class, instrumentedPackages = "app.database")
    public void listeningSessionOnAssetWordsEndsAfterTenRightAnswers() throws Exception {
        PracticeDetail1 screen = start(PracticeDetail1.class, 1, words);
        for (int i = 0; i < 9; i++) {
            choose(screen, words, true);
        }
        assertEquals(9, progress(screen));
        // No end dialog after nine answers; it only appears with the tenth.
        assertNull(dialogMessage());
        choose(screen, words, true);
        assertEquals(10, progress(screen));
        assertEquals("You have completed the quiz with 0 mistake!", dialogMessage());
        // No mistakes: point 4 + 1, and the incoming mistake 2 + 1.
        assertEquals(5, statistic().listening);
        assertEquals(3, statistic().mistake);
    }

    @Test
    @Config(shadows = OpenWordDao.class, instrumentedPackages = "app.database")
    public void wrongAnswerShowsTheRightOneAndDoesNotCount() throws Exception {
        PracticeDetail1 screen = start(PracticeDetail1.class, 1, words);
        String answer = answerOf(screen, words);
        choose(screen, words, false);
        // A wrong answer leaves progress at 0 and shows the right answer.
        assertEquals(0, progress(screen));
        assertEquals(screen.getString(R.string.label_correct_answer, answer),
                ((TextView) screen.findViewById(R.id.tvKoreanTest)).getText().toString());
        // Ten right answers are still needed after the wrong one, so it did not count.
        for (int i = 0; i < 10; i++) {
            assertNull(dialogMessage());
            choose(screen, words, true);
        }
        assertEquals("You have completed the quiz with 1 mistake!", dialogMessage());
        // A mistake: point 4 + 1, and the stored mistake (0 in the asset) is kept.
        assertEquals(5, statistic().listening);
        assertEquals(0, statistic().mistake);
    }

    @Test
    public void dailyGoalIsRecordedOnlyWhenTheCountReachesIt() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        String today = AppUtils.getTodayKey();
        int target = Integer.parseInt(prefs.getGoalTarget());
        // Cleared so only this test's sessions can set it.
        prefs.setGoalComplete(null);
        // With target T and count T-2: the first session brings T-1 and records nothing; the
        // second brings T and records today; the third brings T+1 and leaves the preset value
        // alone.
        prefs.setGoalCount(today, target - 2);
        playSession();
        assertNull(prefs.getGoalComplete());
        playSession();
        assertEquals(today, prefs.getGoalComplete());
        // Any other value; it must survive a session whose count is already past the target.
        prefs.setGoalComplete("100101");
        playSession();
        assertEquals(target + 1, prefs.getGoalCount(today));
        assertEquals("100101", prefs.getGoalComplete());
    }

    @Test
    public void spokenAnswerIsJudgedBySimilarity() throws Exception {
        PracticeDetail1 screen = start(PracticeDetail1.class, 2, words);
        String answer = answerOf(screen, words);
        // The answer in upper case is still accepted (progress 1), so case does not matter.
        speak(screen, answer.toUpperCase());
        assertEquals(screen.getString(R.string.label_your_answer, answer.toUpperCase()),
                ((TextView) screen.findViewById(R.id.tvEnglishTest)).getText().toString());
        assertEquals(1, progress(screen));
        screen.findViewById(R.id.tvContinue).performClick();
        // Twenty q's are far enough from any answer to be judged wrong; progress stays 1.
        speak(screen, "qqqqqqqqqqqqqqqqqqqq");
        assertEquals("You are wrong!", ((TextView) screen.findViewById(R.id.tvCorrect)).getText().toString());
        assertEquals(1, progress(screen));
    }

    /** Holds the mic; the system recognizer asked for answers with the given text. */
    private void speak(Activity screen, String spoken) {
        View mic = screen.findViewById(R.id.imgMicro);
        // Pressing and releasing the mic starts the recognizer for a result.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Delivers the faked result as the recognizer's reply, then idles so the screen handles
        // it.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, recognized(asked, spoken));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A recognizer's answer to the speech intent, which asks for one result: the text it heard,
     * then a second guess, as a recognizer may return more than asked.
     */
    static Intent recognized(Intent asked, String spoken) {
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The screen asks for a single result, though the reply carries two.
        assertEquals(1, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(spoken, spoken + " ano")));
    }
}
