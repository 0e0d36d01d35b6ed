/*
 * Drives WordTestActivity with lesson 2 words handed straight to onDataLoaded. choose compares
 * each answer button with the Czech that answers maps to the shown prompt. The tests cover
 * skipping, the +5 reward, a wrong answer that keeps the same question, the high score under
 * "WordTestActivity" plus the category (kept when the new score is lower), the restart dialog, and
 * fewer than four choices.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.language.learnczech.R;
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
public class WordTestActivityTest {
    private WordTestActivity screen;
    /** The learner's word (shown as the prompt) to the Czech answer. */
    private final Map<String, String> answers = new HashMap<>();

    /** Opens the word test on lesson 2 and hands it the lesson's first words from the asset. */
    private void open(String category, int count) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<DetailDTO> words = new ArrayList<>(TestDb.open(context).getDetailsBySubId(2).subList(0, count));
        for (DetailDTO word : words) {
            // The Czech is stored as it comes from the database, with no dots stripped or spaces
            // trimmed.
            answers.put(word.english, word.czech);
        }
        Intent intent = new Intent(context, WordTestActivity.class).putExtra("subId", 2).putExtra("cateName", category);
        screen = Robolectric.buildActivity(WordTestActivity.class, intent).setup().get();
        screen.onDataLoaded(words);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void choose(boolean right) {
        // The expected answer is looked up once from the current prompt; it is null if the prompt
        // is unknown.
        String expected = answers.get(text(R.id.tvEnglish));
        for (int id : new int[]{R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4}) {
            if (text(id).equals(expected) == right) {
                click(id);
                return;
            }
        }
    }

    @Test
    public void skipsOneAnswersTheRestAndFinishesWithTheHighScore() throws Exception {
        open("Phrases", 5);
        // Five words give five questions, one per word.
        assertEquals("1/5", text(R.id.tvTitle));
        // The skipped first question earns nothing, so four right answers score 5, 10, 15 and 20.
        click(R.id.tvSkip);
        for (int q = 2; q <= 5; q++) {
            assertEquals(q + "/5", text(R.id.tvTitle));
            choose(true);
            click(R.id.tvCheck);
            assertEquals(String.valueOf(5 * (q - 1)), text(R.id.tvScore));
            click(R.id.tvContinue);
        }
        assertEquals("20", text(R.id.tvHigh));
        // 20 is saved under "WordTestActivity" followed by the category name.
        assertEquals(20, AppPreferences.getInstance(screen).getHighScore("WordTestActivityPhrases"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button restarts at question 1 with a score of 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/5", text(R.id.tvTitle));
        assertEquals("0", text(R.id.tvScore));
    }

    @Test
    public void wrongAnswerKeepsTheQuestionAndALowerScoreKeepsTheStoredBest() throws Exception {
        // A best score of 100 is stored before the screen opens, and tvHigh shows it.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setHighScore("WordTestActivityBest", 100);
        open("Best", 5);
        assertEquals("100", text(R.id.tvHigh));
        String prompt = text(R.id.tvEnglish);

        // A wrong answer scores 0 and turns Continue into "Try Again", which keeps question 1 and
        // its prompt with Check disabled.
        choose(false);
        click(R.id.tvCheck);
        assertEquals("0", text(R.id.tvScore));
        assertEquals("Try Again", text(R.id.tvContinue));
        click(R.id.tvContinue);
        assertEquals("1/5", text(R.id.tvTitle));
        assertEquals(prompt, text(R.id.tvEnglish));
        assertFalse(screen.findViewById(R.id.tvCheck).isEnabled());

        choose(true);
        click(R.id.tvCheck);
        assertEquals("5", text(R.id.tvScore));
        click(R.id.tvContinue);
        assertEquals("2/5", text(R.id.tvTitle));

        // Skipping the last four questions ends the test at 5 points, below 100, so the stored
        // best stays 100.
        for (int q = 2; q <= 5; q++) {
            click(R.id.tvSkip);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100", text(R.id.tvHigh));
        assertEquals(100, AppPreferences.getInstance(screen).getHighScore("WordTestActivityBest"));
    }

    @Test
    public void twoWordsGiveTwoChoices() throws Exception {
        // Two words give two questions, and the other choice buttons stay empty.
        open("Two", 2);
        assertEquals("1/2", text(R.id.tvTitle));
        for (int id : new int[]{R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4}) {
            assertTrue(text(id).isEmpty() || answers.containsValue(text(id)));
        }
        choose(true);
        click(R.id.tvCheck);
        assertEquals("5", text(R.id.tvScore));
    }
}
