/*
 * Plays QuizActivity1 through whole rounds using lesson 1 words handed straight to onDataLoaded.
 * Each helper reads the prompt from tvEnglish, looks up the expected Czech in answers, and then
 * taps a choice button, taps letter tiles, or feeds a faked speech result. answerRight works out
 * the mode from which input view is visible, checks, and continues. The tests cover the +5 reward,
 * the -3 shown for a wrong answer with the score kept at zero or above, one point per hint, the
 * question count in the title, the high score stored under "QuizActivity" plus the category, and
 * the restart dialog.
 */
package com.learn.language;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.language.learnczech.R;
import com.learn.language.customview.StaggeredTextGridView;
import com.learn.language.dto.DetailDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.database.TestDb;
import app.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class QuizActivity1Test {
    /**
     * Set by open; a second open in the same test replaces it, while answers keeps the earlier
     * entries.
     */
    private QuizActivity1 quiz;
    /** The learner's word (shown as the prompt) to the Czech answer, as the screen compares it. */
    private final Map<String, String> answers = new HashMap<>();

    /** Opens the quiz on lesson 1 and hands it the lesson's first words from the asset. */
    private void open(String category, int count) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Copies the first count rows into a new list; a count of 0 gives an empty list.
        ArrayList<DetailDTO> words = new ArrayList<>(TestDb.open(context).getDetailsBySubId(1).subList(0, count));
        for (DetailDTO word : words) {
            // For example, a stored " Dobrý den. " is kept as "Dobrý den".
            answers.put(word.english, word.czech.replaceAll("[.]", "").trim());
        }
        Intent intent = new Intent(context, QuizActivity1.class).putExtra("subId", 1).putExtra("cateName", category);
        // setup drives the activity to resumed, and the words then arrive through onDataLoaded,
        // not from the screen's own loading.
        quiz = Robolectric.buildActivity(QuizActivity1.class, intent).setup().get();
        quiz.onDataLoaded(words);
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        quiz.findViewById(id).performClick();
    }

    /**
     * Returns null when the shown prompt is not a key of answers.
     */
    private String expected() {
        return answers.get(text(R.id.tvEnglish));
    }

    /**
     * Clicks the first button whose text equals the expected answer when right is true, or differs
     * from it when right is false; if no button qualifies, nothing is clicked.
     */
    private void choose(boolean right) {
        for (int id : new int[]{R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4}) {
            if (text(id).equals(expected()) == right) {
                click(id);
                return;
            }
        }
    }

    /** Taps, for each letter, the first tile still showing it. */
    private void type(String letters) {
        StaggeredTextGridView grid = quiz.findViewById(R.id.staggeredTextView);
        for (char c : letters.toCharArray()) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getItemView(i).getText().toString().equals(String.valueOf(c))) {
                    grid.getItemView(i).performClick();
                    break;
                }
            }
        }
    }

    /** Holds the mic, grants the permission and answers the recognizer intent with what was said. */
    private void speak(String said) {
        quiz.findViewById(R.id.imgMicro).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The same request code 100 is then passed back to onRequestPermissionsResult.
        assertEquals(100, shadowOf(quiz).getLastRequestedPermission().requestCode);
        quiz.onRequestPermissionsResult(100, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_GRANTED});
        Intent request = shadowOf(quiz).getNextStartedActivityForResult().intent;
        shadowOf(quiz).receiveResult(request, Activity.RESULT_OK, PracticeDetail1Test.recognized(request, said));
    }

    /** Answers the shown question right in its mode and returns the mode: 0 choice, 1 typing, 2 speaking. */
    private int answerRight() {
        // The score is read before answering so the +5 can be checked after tvCheck.
        int score = Integer.parseInt(text(R.id.tvScore));
        int mode;
        // Visible choice buttons are tested first, then the tile grid; when neither is shown the
        // question is taken as a speaking one.
        if (quiz.findViewById(R.id.btnAns1).getVisibility() == View.VISIBLE) {
            mode = 0;
            choose(true);
        } else if (quiz.findViewById(R.id.staggeredTextView).getVisibility() == View.VISIBLE) {
            mode = 1;
            type(expected());
        } else {
            mode = 2;
            // The answer is spoken in lower case, and the +5 check below still passes for it.
            speak(expected().toLowerCase());
        }
        // tvCheck grades the answer and tvContinue moves to the next question.
        click(R.id.tvCheck);
        assertEquals(String.valueOf(score + 5), text(R.id.tvScore));
        click(R.id.tvContinue);
        return mode;
    }

    @Test
    public void playsChoiceTypingAndSpeakingInTurnToTheEndAndStoresTheHighScore() throws Exception {
        open("Greetings", 5);
        // Five words give 15 questions, and the mode cycles choice, typing, speaking, so q 4 is a
        // choice again; 15 right answers × 5 = 75.
        for (int q = 1; q <= 15; q++) {
            assertEquals(q + "/15", text(R.id.tvTitle));
            assertEquals((q - 1) % 3, answerRight());
        }
        assertEquals("75", text(R.id.tvHigh));
        assertEquals(75, AppPreferences.getInstance(quiz).getHighScore("QuizActivityGreetings"));

        // The positive button of the end dialog starts again: score "0", title "1/15".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(R.id.tvScore));
        assertEquals("1/15", text(R.id.tvTitle));
    }

    @Test
    public void wrongAnswersFloorTheScoreAtZeroAndEachHintLetterCostsAPoint() throws Exception {
        open("Rules", 5);
        // A wrong choice on the first question shows -3, but the score stays at 0.
        choose(false);
        click(R.id.tvCheck);
        assertEquals("0", text(R.id.tvScore));
        assertEquals("-3", text(R.id.tvPlus));
        click(R.id.tvContinue);
        // The second question is a typing one, answered right, so the score is 5 before the hints.
        answerRight();

        // typing question: a hint costs a point, also when it repeats the same letter
        String word = expected();
        // 5 → 4 for the first hint; after the first letter is typed, two more hints bring it to 2.
        click(R.id.tvSug);
        assertEquals("4", text(R.id.tvScore));
        type(word.substring(0, 1));
        click(R.id.tvSug);
        click(R.id.tvSug);
        assertEquals("2", text(R.id.tvScore));

        // typed text that is no prefix of the answer gets no hint and costs nothing; delete undoes it
        StaggeredTextGridView grid = quiz.findViewById(R.id.staggeredTextView);
        // Picks the first non-empty tile that is not the answer's second letter, so the typed text
        // stops being a prefix; this needs an answer of at least two letters.
        for (int i = 0; i < grid.getChildCount(); i++) {
            String tile = grid.getItemView(i).getText().toString();
            if (!tile.isEmpty() && !tile.equals(word.substring(1, 2))) {
                type(tile);
                break;
            }
        }
        click(R.id.tvSug);
        assertEquals("2", text(R.id.tvScore));
        // Delete removes the wrong tile's letter and leaves only the first letter typed.
        click(R.id.tvDel);
        assertEquals(word.substring(0, 1), text(R.id.editAnswer));

        // Checking the incomplete answer costs 3, which takes the score of 2 down to 0.
        click(R.id.tvCheck);
        assertEquals("0", text(R.id.tvScore));
        assertEquals("-3", text(R.id.tvPlus));
    }

    @Test
    public void twoWordsGiveTwoChoicesAndNoWordsNoQuestion() throws Exception {
        // Two words give 6 questions, three per word; the choice buttons not filled by those two
        // words stay empty.
        open("Two", 2);
        assertEquals("1/6", text(R.id.tvTitle));
        assertEquals(2, answers.size());
        for (int id : new int[]{R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4}) {
            assertTrue(text(id).isEmpty() || answers.containsValue(text(id)));
        }
        answerRight();

        // With no words, skipping leaves neither a progress bar nor choice buttons; answers still
        // holds the two earlier words.
        open("None", 0);
        click(R.id.tvSkip);
        assertEquals(View.GONE, quiz.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.btnAns1).getVisibility());
    }
}
