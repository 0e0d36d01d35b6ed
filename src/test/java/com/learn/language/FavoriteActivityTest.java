/*
 * Checks the favourites screen: the empty hint and the list, which toolbar actions show for zero,
 * two and four favourites, and the quiz and word test those actions start. The screen is expected
 * to be finishing after setup, so menu() hands it the favourites read through the test's dao and
 * idles the looper before the menu is read. Favourites are added with dao.setFavorite between
 * calls, so each call to menu() sees the current set.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.language.learnczech.R;

import app.database.TestDb;
import app.database.WordDao;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WordDao dao;
    private FavoriteActivity screen;

    @Before
    public void openFavourites() throws Exception {
        AppPreferences.getInstance(context).setPremium(true);
        dao = TestDb.open(context);
        // Built with no extras; the test expects it finishing after setup, yet still feeds it rows
        // and reads its views.
        screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }

    @After
    public void showAdsAgain() {
        AppPreferences.getInstance(context).setPremium(false);
    }

    /** The screen's options menu, as its toolbar shows it once the rows are in. */
    private Menu menu() {
        // Reads the favourites at call time, so ones set just before are included.
        screen.onDataLoaded(dao.getFavorites());
        // Runs whatever onDataLoaded posted to the main thread, so the menu items reflect the new
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void noFavouritesShowTheHintAndTwoTheListWithoutQuizOrWordTest() {
        assertFalse(menu().findItem(R.id.action_quiz).isVisible());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals(0, screen.listView.getCount());

        // Two favourites, ids 7 and 12; the list shows 7 first.
        dao.setFavorite(1, 7);
        dao.setFavorite(1, 12);
        Menu menu = menu();
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        assertEquals(2, screen.listView.getCount());
        assertEquals(7, screen.details.get(0).id);
        // Two favourites show the list but are too few for either the quiz or the word test.
        assertFalse(menu.findItem(R.id.action_quiz).isVisible());
        assertFalse(menu.findItem(R.id.action_word_test).isVisible());
    }

    @Test
    public void fourFavouritesStartTheQuizAndAWordTestWithFourChoices() {
        // Four favourites make both actions visible.
        for (int id : new int[]{3, 7, 12, 26}) {
            dao.setFavorite(1, id);
        }
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.action_quiz).isVisible());
        // Runs the item's action as a tap in the menu would.
        menu.performIdentifierAction(R.id.action_quiz, 0);
        Intent quiz = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuizActivity1.class.getName(), quiz.getComponent().getClassName());
        // Only the presence of favId is checked, not its value.
        assertTrue(quiz.getStringExtra("favId") != null);
        assertEquals(screen.getString(R.string.lists_favorites), quiz.getStringExtra("cateName"));

        assertTrue(menu.findItem(R.id.action_word_test).isVisible());
        menu.performIdentifierAction(R.id.action_word_test, 0);
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(WordTestActivity.class.getName(), test.getComponent().getClassName());
        assertTrue(test.getStringExtra("favId") != null);
        // The word test is built from the captured intent and then fed the same favourites.
        WordTestActivity wordTest = Robolectric.buildActivity(WordTestActivity.class, test).setup().get();
        wordTest.onDataLoaded(dao.getFavorites());
        Set<String> choices = new HashSet<>();
        for (int id : new int[]{R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4}) {
            choices.add(((TextView) wordTest.findViewById(id)).getText().toString());
        }
        // Four distinct texts on the four answer buttons, so no choice is repeated.
        assertEquals(4, choices.size());
    }
}
