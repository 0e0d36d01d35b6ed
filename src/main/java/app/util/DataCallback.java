package app.util;

import com.learn.language.dto.BaseData;

import java.util.ArrayList;

/**
 * Receives the rows of a DataTask on the main thread; null when the query failed.
 */
public interface DataCallback {
    /**
     * Runs on the main thread, so views may be touched. Check for null.
     */
    void onDataLoaded(ArrayList<? extends BaseData> data);
}
