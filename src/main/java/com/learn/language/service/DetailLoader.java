package com.learn.language.service;

import android.content.Context;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import app.database.WordDao;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Random;

/**
 * Loads the rows for the reminder off the main thread: the favourite words when the notification
 * setting is on, else the words of a random lesson with that lesson's name as title. The rows are
 * null when the query failed; the listener is called on the loading thread.
 */
public class DetailLoader implements Runnable {
    public interface OnLoadedListener {
        void onLoaded(ArrayList<DetailDTO> data, String title);
    }

    private final Context context;
    private final WordDao wordDao;
    /**
     * With no listener the loaded rows are dropped.
     */
    private OnLoadedListener listener;

    public DetailLoader(Context context) {
        this.context = context;
        wordDao = new WordDao(context);
    }

    public void setOnLoadedListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<DetailDTO> data = null;
        String title = null;
        try {
            AppPreferences prefs = AppPreferences.getInstance(context);
            // The database file has to exist before it can be opened.
            wordDao.ensureDatabase();
            wordDao.openDatabase();
            if (prefs.getNotificationEnabled()) {
                data = wordDao.getFavorites();
                title = context.getString(R.string.lists_favorites);
            } else {
                // A random word of all words picks the lesson.
                ArrayList<DetailDTO> words = wordDao.getDetailsBySubId(-1);
                // subId -1 returns all words. An empty table makes nextInt throw; the catch then
                // leaves data null.
                int subId = words.get(new Random().nextInt(words.size())).subId;
                data = wordDao.getDetailsBySubId(subId);
                title = wordDao.getSubCategoryName(subId, prefs.getLanguageList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike.
            wordDao.close();
        }
        // Called after the database is closed, on the loading thread; screen code must move to the
        // main thread itself.
        if (listener != null) {
            listener.onLoaded(data, title);
        }
    }
}
