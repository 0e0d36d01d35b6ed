package com.learn.language;

import android.os.Bundle;
import android.view.View;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;

import app.adapter.DetailAdapter;
import app.util.AppUtils;
import app.util.DataCallback;

import java.util.ArrayList;

/**
 * The examples of the words whose ids come as a comma list in wordId; reads count in example.
 */
public class ExampleActivity extends BaseActivity implements DataCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        // Extras must carry "title" and "wordId", a comma list of word ids such as "3,7".
        Bundle extras = getIntent().getExtras();
        setupToolbar(extras.getString("title"));
        findAdLayout();
        progressBar = findViewById(R.id.progressBar);
        bindViews();
        // Examples have no examples of their own.
        btnExample.setVisibility(View.GONE);
        // Example mode: no favourite boxes, and the translation reads the plain field.
        detailAdapter = new DetailAdapter(this, details, true);
        listView.setAdapter(detailAdapter);
        AppUtils.runTaskWithText(this, 3, extras.getString("wordId"));
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        // -1: no row is selected.
        showRows(data, -1);
    }
}
