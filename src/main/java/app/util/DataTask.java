package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.learn.language.dto.BaseData;

import app.database.WordDao;

import java.util.ArrayList;

/**
 * Runs one WordDao query off the main thread and hands the rows, on the main thread, to the
 * callback, or to the context when that is a DataCallback. Failed queries hand on null.
 *
 * Task types (itemId and text as set by the AppUtils.runTask* helpers):
 *  1  all categories                                  getAllCategories()
 *  2  lessons of the category itemId                  getSubCategories(itemId)
 *  3  examples of the word ids in text ("3,7")        getExamplesByWordIds(text)
 *  4  favourite words                                 getFavorites()
 *  5  favourite toggle: text "1" or "0", itemId word  setFavorite(text, itemId); hands nothing on
 *  6  words of the lesson itemId (-1: all words)      getDetailsBySubId(itemId)
 *  7  words of the lessons in text ("1,2")            getDetailsBySubIds(text)
 *  8  statistic of the lesson itemId, or the sums     getStatistics(itemId, text)
 *     over the lessons in text when text is set
 *  9  statistics summary                              getStatisticsSummary()
 * 11  examples of the lessons in text ("1,2")         getExamplesBySubIds(text)
 */
public class DataTask implements Runnable {
    private final Context context;
    /**
     * Set before run. If unset, itemId is 0 and text is null.
     */
    private int taskType;
    private int itemId;
    private String text;
    private DataCallback callback;

    public DataTask(Context context) {
        this.context = context;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * Unknown types, 10 among them, return null, which is delivered like a failed query.
     */
    private ArrayList<? extends BaseData> query(WordDao dao) {
        switch (taskType) {
            case 1:
                return dao.getAllCategories();
            case 2:
                return dao.getSubCategories(itemId);
            case 3:
                return dao.getExamplesByWordIds(text);
            case 4:
                return dao.getFavorites();
            case 5:
                // text must parse as a number; anything else throws, and run catches it.
                dao.setFavorite(Integer.parseInt(text), itemId);
                return null;
            case 6:
                return dao.getDetailsBySubId(itemId);
            case 7:
                return dao.getDetailsBySubIds(text);
            case 8:
                return dao.getStatistics(itemId, text);
            case 9:
                return dao.getStatisticsSummary();
            case 11:
                return dao.getExamplesBySubIds(text);
            default:
                return null;
        }
    }

    /**
     * An explicit callback wins over the context. With neither, the result is dropped.
     */
    private void deliver(ArrayList<? extends BaseData> data) {
        if (callback != null) {
            callback.onDataLoaded(data);
        } else if (context instanceof DataCallback) {
            ((DataCallback) context).onDataLoaded(data);
        }
    }

    @Override
    public void run() {
        ArrayList<? extends BaseData> data = null;
        // A new DAO on every run; finally closes it even when the query throws.
        WordDao dao = new WordDao(context);
        try {
            dao.ensureDatabase();
            dao.openDatabase();
            data = query(dao);
        } catch (Exception e) {
            // Only logged; data stays null and is delivered as a failure.
            e.printStackTrace();
        } finally {
            dao.close();
        }
        // The toggle hands on nothing, not even null, so no screen reacts to it.
        if (taskType == 5) {
            return;
        }
        final ArrayList<? extends BaseData> result = data;
        // Posted to the main looper, because receivers update views.
        new Handler(Looper.getMainLooper()).post(() -> deliver(result));
    }
}
