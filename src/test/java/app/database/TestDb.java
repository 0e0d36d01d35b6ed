package app.database;

import android.content.Context;

import java.lang.reflect.Field;

import app.util.AdManager;
import app.util.AppPreferences;

/**
 * Opens a WordDao on the bundled asset behind the package check: the three steps that follow the
 * check in WordDao.openDatabase(), with the private fields set by reflection.
 */
public final class TestDb {
    private TestDb() {
    }

    public static WordDao open(Context context) throws Exception {
        WordDao dao = new WordDao(context);
        // The asset is copied into place first, so the helper opens an existing file.
        dao.ensureDatabase();
        Field helperField = WordDao.class.getDeclaredField("helper");
        helperField.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) helperField.get(dao);
        // Open, close, then a readable handle: the same order as in WordDao.openDatabase().
        helper.openDatabase();
        helper.close();
        Field databaseField = WordDao.class.getDeclaredField("database");
        databaseField.setAccessible(true);
        // Queries of the dao go through this field, so it must hold the open database.
        databaseField.set(dao, helper.getReadableDatabase());
        return dao;
    }

    /** AppPreferences and AdManager keep what an earlier test's application gave them: start afresh. */
    public static void resetSingletons() throws Exception {
        // Both hold their instance in a static field; the next getInstance builds a new one from
        // the current application.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, AdManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target because the field is static.
            instance.set(null, null);
        }
    }
}
