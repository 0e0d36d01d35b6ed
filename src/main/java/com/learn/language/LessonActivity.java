/*
 * Shows the words of the lesson given as subId by starting DataTask type 6 with it and passing the
 * rows to showRows together with wordId, which is -1 when the intent has none. Its menu opens the
 * quiz or the word test for the same lesson.
 */
package com.learn.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;

import app.adapter.DetailAdapter;
import app.util.AppUtils;
import app.util.DataCallback;

import java.util.ArrayList;

/**
 * The words of one lesson (subId); opened from the reminder, wordId selects that word.
 */
public class LessonActivity extends BaseActivity implements DataCallback {
    private int subId;
    private int wordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the extra is missing.
        subId = extras.getInt("subId");
        wordId = extras.getInt("wordId", -1);
        setupToolbar(extras.getString("title"));
        findAdLayout();
        progressBar = findViewById(R.id.progressBar);
        bindViews();
        detailAdapter = new DetailAdapter(this, details, false);
        listView.setAdapter(detailAdapter);
        // Task 6 with -1 loads every word, so the same screen can list all words when given that
        // id.
        AppUtils.runTask(this, 6, subId);
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        showRows(data, wordId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_quiz || itemId == R.id.action_word_test) {
            Intent intent = new Intent(this, itemId == R.id.action_quiz ? QuizActivity1.class : WordTestActivity.class);
            // Passes the same lesson id that the list was loaded with.
            intent.putExtra("subId", subId);
            intent.putExtra("cateName", categoryName);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
