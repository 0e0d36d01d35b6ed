/*
 * Keeps a prebuilt SQLite database shipped in the app's assets. checkDatabase copies it into the
 * app's databases directory when it is absent, or after deleting a copy whose version stored in
 * preferences differs from DB_VER, and openDatabase then opens that file into the database field,
 * which close releases. The helper version stays 1 and onCreate and onUpgrade are empty, so tables
 * come only from the asset file. Calling checkDatabase before openDatabase matters, since
 * CREATE_IF_NECESSARY would otherwise create an empty database file.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import app.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "learnczech.sqlite";
    // Version of the bundled asset database, tracked in the preferences
    private static final int DB_VER = 17;

    private final String dbPath;
    private SQLiteDatabase database;
    private final Context context;
    private final AppPreferences prefs;

    DatabaseHelper(Context context) {
        // The helper version 1 is separate from DB_VER; new database contents arrive by replacing
        // the file in checkDatabase, never through onUpgrade.
        super(context, DB_NAME, null, 1);
        // The path ends with a slash so DB_NAME can be appended directly.
        dbPath = Build.VERSION.SDK_INT >= 4.2 ? context.getApplicationInfo().dataDir +
                "/databases/" : "/data/data/" + context.getPackageName() + "/databases/";
        this.context = context;
        prefs = AppPreferences.getInstance(context);
    }

    private boolean databaseExists() {
        File dbFile = new File(dbPath + DB_NAME);
        return dbFile.exists();
    }

    private void copyDatabaseFromAssets() throws IOException {
        String outFileName = dbPath + DB_NAME;
        try (InputStream input = context.getAssets().open(DB_NAME);
             OutputStream output = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        }
        // The version is recorded only after the copy finishes without an exception, so a failed
        // copy leaves the stored version unchanged.
        prefs.setDbVersion(DB_VER);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    void checkDatabase() {
        // An outdated copy is deleted so that the bundled one is copied again
        if (databaseExists() && DB_VER != prefs.getDbVersion()) {
            // If the delete fails the file still exists, so the copy below is skipped and the old
            // copy stays in use.
            if (!context.getDatabasePath(DB_NAME).delete()) {
                Log.w("DataBaseHelper", "Unable to update database");
            }
        }
        if (!databaseExists()) {
            // Opening and closing through the helper creates the databases directory and an empty
            // file, giving FileOutputStream a place to write; the copy then overwrites that file.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabaseFromAssets();
                Log.e("DataBaseHelper", "createDatabase database created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void openDatabase() {
        String path = dbPath + DB_NAME;
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

}
