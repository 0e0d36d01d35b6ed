/*
 * Drives the launcher. It loads the categories through DataTask type 1, lists their names in the
 * chosen language, and opens lesson, alphabet or settings screens into the container with a
 * back-stack entry. A back-stack listener and onResume both call showTop, which matches the list
 * and toolbar to whatever sits in the container. The same onDataLoaded also receives the
 * statistics summary from task 9, and tells the two answers apart by the type of the first row.
 */
package com.learn.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.CategoryDTO;
import com.learn.language.dto.HangulDTO;
import com.learn.language.dto.StaDTO;
import com.learn.language.dto.StaDataDTO;

import app.adapter.StatisticAdapter;
import app.util.AdManager;
import app.util.AppUtils;
import app.util.DataCallback;
import billing.BillingManager;
import fragments.HangulFragment;
import fragments.LessonFragment;
import fragments.ProFragment;
import fragments.SettingsFragment;

import java.util.ArrayList;

/**
 * The launcher: lists the categories; its menu opens the alphabet, favourites, statistics,
 * settings, the upgrade, share, more apps and rate. Screens opened here sit in the container.
 */
public class MainActivity extends BaseActivityAll
        implements DataCallback, HangulFragment.HangulListener, AdapterView.OnItemClickListener {
    /**
     * Starts empty, so statistics opened before the first load count against zero categories.
     */
    private ArrayList<CategoryDTO> categories = new ArrayList<>();
    private Toolbar toolbar;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the fragments are restored, so a restored alphabet reports taps too.
        getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> {
            if (fragment instanceof HangulFragment) {
                ((HangulFragment) fragment).setListener(this);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Fires on every push and pop, so the list and toolbar follow each screen change without
        // waiting for onResume.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showTop);
        AdManager.getInstance().initAds(this, null);
        // The reminder is scheduled only once, on the first launch, from the stored time.
        if (prefs.isFirstLaunch()) {
            prefs.setFirstLaunch(false);
            // The stored time is in minutes; 0 means no reminder.
            int time = Integer.parseInt(prefs.getNotificationTime());
            if (time != 0) {
                AppUtils.scheduleDailyAlarm(this, time);
            }
        }
        // The dialog cannot be cancelled, so the learner must answer. Either answer clears the
        // flag, so the question is not asked again.
        if (prefs.isShowConsents()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.main_consent)
                    .setCancelable(false)
                    .setPositiveButton(R.string.main_yes, (dialog, which) -> answerConsents(true))
                    .setNegativeButton(R.string.main_no, (dialog, which) -> answerConsents(false))
                    .show();
        }
        AppUtils.runTaskWithListener(this, this, 1, 0);
    }

    private void answerConsents(boolean consents) {
        prefs.setConsents(consents);
        prefs.setShowConsents(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTop();
    }

    /**
     * The list shows when no screen is open; a lesson screen brings its own bar. Names are read
     * again after the language setting changed.
     */
    private void showTop() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        listView.setVisibility(top == null ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(top instanceof LessonFragment ? View.GONE : View.VISIBLE);
        if (!(top instanceof LessonFragment)) {
            // Re-installed as the action bar whenever a non-lesson screen is on top. The up arrow
            // shows only while a screen is open.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(top != null);
        }
        // The flag is cleared before the reload, so names are rebuilt once per change.
        if (prefs.isLanguage()) {
            prefs.setLanguage(false);
            showCategories();
        }
    }

    private void showCategories() {
        ArrayList<String> names = new ArrayList<>();
        for (CategoryDTO category : categories) {
            // Recomputed from the stored categories, so a language change needs no new query.
            names.add(AppUtils.getFieldValue(prefs.getLanguageList(), category.english, category));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void show(Fragment fragment) {
        // Adding to the back stack lets Back pop the screen, and the listener then brings the list
        // back through showTop.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Practice points and completed categories count against the number of categories, today's
     * practices against the daily goal.
     */
    private void showStatistics(StaDTO summary) {
        String[] titles = getResources().getStringArray(R.array.main_statistic_titles);
        // Six values, matched by index to the six titles: the four skills, summary.percent and
        // today's goal count.
        int[] points = {summary.listening, summary.speaking, summary.reading, summary.writing,
                summary.percent, prefs.getGoalCount(AppUtils.getTodayKey())};
        ArrayList<StaDataDTO> rows = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            StaDataDTO row = new StaDataDTO();
            row.title = titles[i];
            row.curAmount = points[i];
            // The first five rows are measured against the category count and the last against the
            // goal target. With 12 categories and 9 reading points, the reading row reads 9 of 12
            // and is not complete.
            row.amount = i < 5 ? categories.size() : Integer.parseInt(prefs.getGoalTarget());
            // A zero total never counts as complete, so an empty category list or a goal of 0
            // marks nothing done.
            row.isComplete = row.amount > 0 && row.curAmount >= row.amount;
            rows.add(row);
        }
        RecyclerView recycler = new RecyclerView(this);
        recycler.setId(R.id.recycleView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new StatisticAdapter(rows));
        new AlertDialog.Builder(this).setTitle(R.string.main_statistic).setView(recycler).show();
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        // A failed query hands on null and leaves the screen as it is.
        if (data == null || data.isEmpty() || isDestroyed()) {
            return;
        }
        // The summary query returns StaDTO rows and the category query CategoryDTO rows, so the
        // first row's type tells which request this answers.
        if (data.get(0) instanceof StaDTO) {
            showStatistics((StaDTO) data.get(0));
        } else {
            // The only other task started here is 1, so these rows are taken as categories.
            categories = (ArrayList<CategoryDTO>) data;
            showCategories();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes categories because showCategories lists the names in the same order.
        show(LessonFragment.newInstance(categories.get(position), R.drawable.ic_category));
    }

    @Override
    public void onHangulSelected(HangulDTO hangulDTO) {
        playAudio(hangulDTO.audio);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
            menu.findItem(R.id.action_upgrade).setVisible(!prefs.isPremium());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_alphabet) {
            show(HangulFragment.newInstance(0));
        } else if (id == R.id.action_favorite) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.action_statistic) {
            AppUtils.runTaskWithListener(this, this, 9, 0);
        } else if (id == R.id.action_settings) {
            show(SettingsFragment.getInstance());
        } else if (id == R.id.action_upgrade) {
            ProFragment proFragment = ProFragment.newInstance(getString(R.string.main_upgrade));
            proFragment.show(getSupportFragmentManager(), "pro");
            // Runs the dialog's pending show transaction at once, so the fragment is attached
            // before it receives the billing manager.
            getSupportFragmentManager().executePendingTransactions();
            proFragment.onBillingReady(new BillingManager(this));
        } else if (id == R.id.action_share) {
            AppUtils.shareApp(this, getString(R.string.app_name));
        } else if (id == R.id.action_more) {
            AppUtils.openDeveloperPage(this);
        } else if (id == R.id.action_rate) {
            AppUtils.openStoreListing(this, getPackageName());
        }
        return super.onOptionsItemSelected(item);
    }
}
