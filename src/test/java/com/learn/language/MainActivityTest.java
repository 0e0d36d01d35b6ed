/*
 * Tests the main screen: the category list and the lesson fragment it opens and back out of, names
 * reloaded after a language change, the reminder alarm and the one-time consent dialog on first
 * launch, the alphabet grid playing a letter, and the statistics dialog's scores. setUp resets
 * TestDb's singletons, opens the asset database, builds the activity and hands it the categories
 * itself, so every test starts from a loaded list.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.language.learnczech.R;

import app.database.TestDb;
import app.database.WordDao;
import app.util.AppPreferences;
import app.util.AppUtils;
import fragments.LessonFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WordDao dao;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestDb.resetSingletons();
        dao = TestDb.open(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Categories are handed in directly instead of waiting for the screen's own load.
        activity.onDataLoaded(dao.getAllCategories());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsCategoriesTapShowsLessonsBackReturns() {
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(4, list.getCount());
        assertEquals("Greetings", list.getItemAtPosition(0));
        // Tapping the third category puts a LessonFragment in the container and hides the list;
        // back removes it and shows the list again.
        list.performItemClick(null, 2, 0);
        idle();
        assertEquals(LessonFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(View.GONE, list.getVisibility());
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void languageChangeReloadsNames() {
        AppPreferences prefs = AppPreferences.getInstance(activity);
        prefs.setLanguageList("french");
        prefs.setLanguage(true);
        // pause then resume makes the screen see the language flag, reload the names in French and
        // clear the flag.
        controller.pause().resume();
        assertEquals("Salutations", ((ListView) activity.findViewById(R.id.listView)).getItemAtPosition(0));
        assertFalse(prefs.isLanguage());
    }

    @Test
    public void firstLaunchSchedulesReminderAndAsksConsentOnce() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm repeats every 60 * 60000 ms, one hour.
        assertEquals(60 * 60000L, shadowOf(alarms).getScheduledAlarms().get(0).interval);
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining stores consent as false.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AppPreferences.getInstance(activity).getConsents());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity shows no new dialog: the latest is still the one declined, so
        // consent is asked once.
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void alphabetTapPlaysTheLetter() {
        shadowOf(activity).clickMenuItem(R.id.action_alphabet);
        idle();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // 42 letters laid out in 4 columns.
        assertEquals(42, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Measure and layout by hand give the grid child views, so getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        grid.getChildAt(0).performClick();
        // The first cell plays raw resource a, named by its numeric id in the URI.
        Uri letterA = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + R.raw.a);
        assertEquals(DataSource.toDataSource(activity, letterA), shadowOf(activity.player).getDataSource());
    }

    @Test
    public void statisticsCountAgainstCategoriesAndGoal() {
        // A listening point of 3 for id 1; -1 keeps the stored mistake count, as
        // PracticeActivityTest shows.
        dao.updateStatistic("listening", 3, 1, -1);
        // Today's goal count is 2; the last row shows it over the target as 2/3.
        AppPreferences.getInstance(activity).setGoalCount(AppUtils.getTodayKey(), 2);
        shadowOf(activity).clickMenuItem(R.id.action_statistic);
        // The dialog is opened by the menu click first; the summary is then delivered to the
        // activity, which fills it.
        activity.onDataLoaded(dao.getStatisticsSummary());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycleView);
        RecyclerView.Adapter adapter = rows.getAdapter();
        assertEquals(6, adapter.getItemCount());
        assertEquals("3/4", score(adapter, rows, 0));
        assertEquals("0/4", score(adapter, rows, 4));
        // Six rows: the listening point shows as 3/4 in row 0, row 4 stays 0/4, and the goal row
        // is last.
        assertEquals("2/3", score(adapter, rows, 5));
    }

    private static String score(RecyclerView.Adapter adapter, RecyclerView parent, int position) {
        // Creates and binds a holder by hand, so any row can be read without laying the list out;
        // the position doubles as the view type.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, position);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tvScore)).getText().toString();
    }
}
