package com.learn.language;

import app.database.TestDb;
import app.database.WordDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

/**
 * Test helper for the writes a screen makes through its own WordDao: openDatabase there takes the
 * database that TestDb opens behind the package check. Use with
 * {@code @Config(shadows = OpenWordDao.class, instrumentedPackages = "app.database")}.
 */
@Implements(value = WordDao.class, isInAndroidSdk = false)
public class OpenWordDao {
    @RealObject
    private WordDao dao;

    @Implementation
    protected void openDatabase() throws Exception {
        // The field name has to match WordDao's own field. Otherwise getDeclaredField throws
        // NoSuchFieldException.
        Field database = WordDao.class.getDeclaredField("database");
        database.setAccessible(true);
        // The screen's WordDao gets the database TestDb opened, so its writes land where the test
        // reads them.
        database.set(dao, database.get(TestDb.open(RuntimeEnvironment.getApplication())));
    }
}
