/*
 * Tests what LoadService posts and which words DetailLoader picks. The service's private
 * showRandomNotification is called through reflection with a chosen word and title. The loader
 * gets the test database through its private wordDao field and runs on the test thread, and its
 * listener stores the result in loaded and loadedTitle. The "notication_from" preference switches
 * both the loader and the notification target to favourites.
 */
package com.learn.language.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.learn.language.FavoriteActivity;
import com.learn.language.LessonActivity;
import com.learn.language.dto.DetailDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import app.database.TestDb;
import app.database.WordDao;

/**
 * The service's word source, DetailLoader, opens its own WordDao, which stays closed behind the
 * package check: rows from the asset reach the service through its own listener method, and the
 * loader runs with a WordDao opened by TestDb in place of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Overwritten by the listener on every load call.
     */
    private ArrayList<DetailDTO> loaded;
    private String loadedTitle;

    @Before
    public void resetPreferences() throws Exception {
        // Runs before each test so every test starts from the state TestDb.resetSingletons leaves.
        TestDb.resetSingletons();
    }

    /**
     * commit writes synchronously, so the next load or notification already sees the setting.
     */
    private void setFavouritesSetting(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notication_from", on).commit();
    }

    private void load() throws Exception {
        DetailLoader loader = new DetailLoader(context);
        // The field is replaced before run, so the loader reads from the test database.
        Field wordDao = DetailLoader.class.getDeclaredField("wordDao");
        wordDao.setAccessible(true);
        wordDao.set(loader, TestDb.open(context));
        loader.setOnLoadedListener((data, title) -> {
            loaded = data;
            loadedTitle = title;
        });
        // The listener fires during run, so loaded and loadedTitle are set when load returns.
        loader.run();
    }

    @Test
    public void notifiesARandomWordThatOpensItsScreen() throws Exception {
        DetailDTO word = TestDb.open(context).getDetailsBySubId(1).get(1);
        LoadService service = Robolectric.buildService(LoadService.class).create().get();
        // The private method is found by its exact parameter types, ArrayList and String.
        Method onLoaded = LoadService.class.getDeclaredMethod("showRandomNotification", ArrayList.class, String.class);
        onLoaded.setAccessible(true);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Notification 6789 takes the Czech and the pinyin, joined by two spaces, as its title and
        // the English as its text.
        onLoaded.invoke(service, new ArrayList<>(Collections.singletonList(word)), "Greetings - Hello and goodbye");
        Notification notification = notifications.getNotification(6789);
        assertEquals("Dobrý den  do-bree den", shadowOf(notification).getContentTitle());
        assertEquals("Good day", shadowOf(notification).getContentText());
        // The PendingIntent holds a stack of intents; the last one is the screen that opens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(LessonActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("subId", 0));
        assertEquals(word.id, open.getIntExtra("wordId", 0));
        assertEquals("Greetings - Hello and goodbye", open.getStringExtra("title"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // With the setting on, the same word opens FavoriteActivity.
        setFavouritesSetting(true);
        onLoaded.invoke(service, new ArrayList<>(Collections.singletonList(word)), "Favourites");
        stack = shadowOf(notifications.getNotification(6789).contentIntent).getSavedIntents();
        assertEquals(FavoriteActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());

        // Cancelling first means the null result shows that a null list posts nothing.
        manager.cancelAll();
        onLoaded.invoke(service, null, null);
        assertNull(notifications.getNotification(6789));
    }

    @Test
    public void loaderHandsOnTheWordsOfOneLessonOrTheFavourites() throws Exception {
        load();
        // Every row shares the first row's subId, so one load yields one lesson.
        int subId = loaded.get(0).subId;
        for (DetailDTO row : loaded) {
            assertEquals(subId, row.subId);
        }
        assertEquals(TestDb.open(context).getSubCategoryName(subId, "english"), loadedTitle);
        // A lesson of "Food and drink" is titled with its own name: the apple (word 36) with "Fruit".
        for (int i = 0; i < 200 && loaded.get(0).id != 36; i++) {
            load();
        }
        assertEquals("Food and drink - Fruit", loadedTitle);

        WordDao dao = TestDb.open(context);
        // After this favourite is set and the setting turned on, the loader returns only word 7,
        // titled "Favourites".
        dao.setFavorite(1, 7);
        dao.close();
        setFavouritesSetting(true);
        load();
        assertEquals(1, loaded.size());
        assertEquals(7, loaded.get(0).id);
        assertEquals("Favourites", loadedTitle);
    }
}
