/*
 * Lists the learner's favourite words by starting DataTask type 4 and handing the rows, with the
 * intent's word id, to showRows. Once rows arrive, it shows the empty view if there are none and
 * rebuilds the menu. The menu's quiz and word-test entries start their screens with the marker
 * "favorite" instead of a lesson id.
 */
package com.learn.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;

import app.adapter.DetailAdapter;
import app.util.AppUtils;
import app.util.DataCallback;

import java.util.ArrayList;

/**
 * The favourite words; opened from the reminder, wordId selects that word.
 */
public class FavoriteActivity extends BaseActivity implements DataCallback {
    private int wordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        // -1 when the intent carries no word id.
        wordId = getIntent().getIntExtra("wordId", -1);
        String title = getIntent().getStringExtra("title");
        setupToolbar(title != null ? title : getString(R.string.lists_favorites));
        findAdLayout();
        progressBar = findViewById(R.id.progressBar);
        bindViews();
        detailAdapter = new DetailAdapter(this, details, false);
        listView.setAdapter(detailAdapter);
        AppUtils.runTaskWithText(this, 4, "");
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        showRows(data, wordId);
        emptyView.setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);
        // The menu may have been built while the list was still empty. Rebuilding it lets the
        // four-row check see the loaded rows.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        // The quiz and the word test draw four different answers from these rows.
        menu.setGroupVisible(Menu.NONE, details.size() >= 4);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_quiz || itemId == R.id.action_word_test) {
            Intent intent = new Intent(this, itemId == R.id.action_quiz ? QuizActivity1.class : WordTestActivity.class);
            // The quiz screens get "favorite" in favId where a lesson screen would send subId.
            intent.putExtra("favId", "favorite");
            intent.putExtra("cateName", categoryName);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
