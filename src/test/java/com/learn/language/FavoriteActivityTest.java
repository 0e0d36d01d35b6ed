package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.language.learnczech.R;

import app.database.TestDb;
import app.database.WordDao;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void showAdsAgain() {
        AppPreferences.getInstance(context).setPremium(false);
    }

    @Test
    public void noFavouritesShowTheHintAndFavouritesTheListAndItsQuiz() throws Exception {
        AppPreferences.getInstance(context).setPremium(true);
        WordDao dao = TestDb.open(context);
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        screen.onDataLoaded(dao.getFavorites());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals(0, screen.listView.getCount());

        dao.setFavorite(1, 7);
        screen.onDataLoaded(dao.getFavorites());
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        assertEquals(1, screen.listView.getCount());
        assertEquals(7, screen.details.get(0).id);

        shadowOf(screen).clickMenuItem(R.id.action_quiz);
        Intent quiz = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuizActivity1.class.getName(), quiz.getComponent().getClassName());
        assertTrue(quiz.getStringExtra("favId") != null);
        assertEquals(screen.getString(R.string.lists_favorites), quiz.getStringExtra("cateName"));
    }
}
