/*
 * Shows the learner's points in the four practice modes for a set of lessons and starts a
 * PracticeDetail1 session for the tapped mode. The lesson ids arrive as a comma list in "ids", and
 * onResume asks DataTask type 8 for the first of them. onDataLoaded copies the four points and the
 * mistake count into fields, and onClick sends them with the chosen mode.
 */
package com.learn.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.StaDTO;

import app.util.AppUtils;
import app.util.DataCallback;

import java.util.ArrayList;

/**
 * The four practice modes of the lessons in "ids" with the points of the first lesson; a mode
 * opens PracticeDetail1 with its index (1 listening, 2 speaking, 3 reading, 4 writing).
 */
public class PracticeActivity extends AdToolbarActivity implements DataCallback, View.OnClickListener {

    /**
     * MODE_IDS and POINT_IDS share one order, so index i is the same mode in both arrays and in
     * points.
     */
    private static final int[] MODE_IDS = {R.id.listening, R.id.speaking, R.id.reading, R.id.writing};
    private static final int[] POINT_IDS = {R.id.tvListening, R.id.tvSpeaking, R.id.tvReading, R.id.tvWriting};

    /**
     * Zero until the statistic arrives, so a mode tapped first starts with 0 points and 0
     * mistakes.
     */
    private final int[] points = new int[4];
    private int mistake;
    private String ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_activity);
        findAdLayout();
        ids = getIntent().getStringExtra("ids");
        setupToolbar(getIntent().getStringExtra("cateName"));
        for (int id : MODE_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every return, so the points a session has just saved show.
        AppUtils.runTask(this, 8, Integer.parseInt(ids.split(",")[0].trim()));
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseData> data) {
        // A failed or empty query keeps the points from the last load on screen.
        if (data == null || data.isEmpty()) {
            return;
        }
        StaDTO statistic = (StaDTO) data.get(0);
        points[0] = statistic.listening;
        points[1] = statistic.speaking;
        points[2] = statistic.reading;
        points[3] = statistic.writing;
        mistake = statistic.mistake;
        for (int i = 0; i < POINT_IDS.length; i++) {
            ((TextView) findViewById(POINT_IDS[i])).setText(String.valueOf(points[i]));
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < MODE_IDS.length; i++) {
            if (view.getId() == MODE_IDS[i]) {
                Intent intent = new Intent(this, PracticeDetail1.class);
                // Modes are numbered from 1, so the second button, speaking, sends index 2.
                intent.putExtra("index", i + 1);
                intent.putExtra("ids", ids);
                intent.putExtra("cateName", categoryName);
                intent.putExtra("point", points[i]);
                intent.putExtra("mistake", mistake);
                startActivity(intent);
            }
        }
    }
}
