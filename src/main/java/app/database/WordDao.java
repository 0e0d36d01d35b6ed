/*
 * Reads and updates a local SQLite vocabulary database: categories in cate, sub-categories in
 * subCate, words in korean, examples in example keyed by wordId, and per-sub-category progress in
 * statistic. The constructor creates the helper and a Cipher whose key comes from a Codec.
 * openDatabase must run before any query or update, because all of them go through the database
 * field it sets, and it sets nothing when the package check fails. Word and example rows go
 * through readDetail, which fills ids and flags itself and then calls putLanguageField once per
 * language it needs. putLanguageField decrypts some of those values with the shared Cipher. Caught
 * errors are printed, and the method returns whatever it has built so far.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.language.learnczech.R;
import com.learn.language.dto.CategoryDTO;
import com.learn.language.dto.DetailDTO;
import com.learn.language.dto.StaDTO;
import com.learn.language.dto.SubCategoryDTO;

import app.alphabet.LookupTables;
import app.util.AppPreferences;
import app.util.Cipher;
import app.util.Codec;

import java.util.ArrayList;

/**
 * One instance holds a single Cipher, a single preferences object and a single database handle,
 * and every public method shares them.
 */
public class WordDao {
    private final Context context;
    private final DatabaseHelper helper;
    /**
     * Stays null if anything in the constructor's try block throws; cipher.decrypt in
     * putLanguageField then throws a NullPointerException, which readDetail's catch absorbs,
     * leaving the DTO partly filled.
     */
    private Cipher cipher;
    /**
     * Supplies the learner's chosen second language through getLanguageList; it is assigned first
     * in the try block, so it is null only if getInstance itself throws.
     */
    private AppPreferences settings;
    /**
     * Assigned only by openDatabase, to the helper's readable database; it is null until that call
     * succeeds.
     */
    private SQLiteDatabase database;

    public WordDao(Context context) {
        this.context = context;
        // Created outside the try, so helper is non-null even when preference or key setup fails,
        // and close and ensureDatabase can still use it.
        helper = new DatabaseHelper(context);
        try {
            settings = AppPreferences.getInstance(context);
            // The Codec turns these four longs into the key string handed to Cipher; if this
            // throws, settings is already assigned but cipher stays null.
            Codec codec = new Codec(new long[]{-9097456487593171800L, 8705991675029356366L,
                    -4401284720398639570L, 2232586488302765566L});
            String key = codec.toString();
            cipher = new Cipher(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the running app's package name with the string Codec builds from
     * LookupTables.secondTable; openDatabase opens nothing unless the two are equal.
     */
    private boolean isValidPackage() {
        Codec codec2 = new Codec(LookupTables.secondTable);
        String packageName2 = codec2.toString();
        String packageName = context.getPackageName();
        return packageName.equals(packageName2);
    }

    /**
     * Passing "korean" selects the branch of readDetail that reads cateId and subId, and it lets
     * putLanguageField read the extra columns ending in "1".
     */
    private DetailDTO readKoreanDetail(Cursor cursor) {
        return readDetail(cursor, "korean");
    }

    /**
     * Builds one DetailDTO from the cursor's current row without moving the cursor; tableName
     * changes which id columns are read and whether putLanguageField reads the "1" columns, and
     * any exception stops the filling and returns the DTO with the fields read so far.
     */
    private DetailDTO readDetail(Cursor cursor, String tableName) {
        DetailDTO detailDTO = new DetailDTO();
        try {
            if ("korean".equals(tableName)) {
                detailDTO.cateId = cursor.getInt(cursor.getColumnIndex("cateId"));
                detailDTO.subId = cursor.getInt(cursor.getColumnIndex("subId"));
            } else {
                // Example rows are read without cateId; their wordId, the id of the korean row
                // they belong to, is stored in subId, so for examples subId holds a word id rather
                // than a sub-category id.
                detailDTO.subId = cursor.getInt(cursor.getColumnIndex("wordId"));
            }
            // These columns are read for both tables exactly as stored, with no decryption.
            detailDTO.id = cursor.getInt(cursor.getColumnIndex("id"));
            detailDTO.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
            detailDTO.audio = cursor.getString(cursor.getColumnIndex("audio"));
            detailDTO.favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
            detailDTO.isRead = cursor.getInt(cursor.getColumnIndex("is_read"));

            // Read language fields dynamically based on settings
            String mainLangCode = context.getString(R.string.lang);
            // The app's own language code comes from the R.string.lang resource; its column is
            // always read and decrypted.
            putLanguageField(detailDTO, cursor, mainLangCode, true, tableName);

            // The learner's chosen language is read only when it differs from the app language, so
            // the same field is not filled twice; with decrypt false it stays as stored unless
            // putLanguageField always decrypts that code. Example: app language "czech" and chosen
            // "vietnamese" give czech decrypted and vietnamese as stored.
            if (!context.getString(R.string.lang).equals(settings.getLanguageList())) {
                putLanguageField(detailDTO, cursor, settings.getLanguageList(), false, tableName);
            }

            // English is added, decrypted, for every app language other than English; when the app
            // language is English, the first call has already filled it.
            if (!"english".equals(context.getString(R.string.lang))) {
                putLanguageField(detailDTO, cursor, "english", true, tableName);
            }
        } catch (Exception ex) {
            // A failure here, such as a null settings or cipher, leaves the fields set before it
            // in place and the later ones at their DTO defaults.
            ex.printStackTrace();
        }
        return detailDTO;
    }

    private DetailDTO readExampleDetail(Cursor cursor) {
        return readDetail(cursor, "example");
    }

    /**
     * Copies the cateId and one name column per supported language from the current cate row;
     * unlike word rows, these names are used as stored, with no decryption.
     */
    private CategoryDTO readCategory(Cursor cursor) {
        CategoryDTO category = new CategoryDTO();
        try {
            category.cateId = cursor.getInt(cursor.getColumnIndex("cateId"));
            category.korean = cursor.getString(cursor.getColumnIndex("korean"));
            category.english = cursor.getString(cursor.getColumnIndex("english"));
            category.japan = cursor.getString(cursor.getColumnIndex("japan"));
            category.french = cursor.getString(cursor.getColumnIndex("french"));
            category.german = cursor.getString(cursor.getColumnIndex("german"));
            category.italian = cursor.getString(cursor.getColumnIndex("italian"));
            category.indonesian = cursor.getString(cursor.getColumnIndex("indonesian"));
            category.norwegian = cursor.getString(cursor.getColumnIndex("norwegian"));
            category.persian = cursor.getString(cursor.getColumnIndex("persian"));
            category.polish = cursor.getString(cursor.getColumnIndex("polish"));
            category.romanian = cursor.getString(cursor.getColumnIndex("romanian"));
            category.russian = cursor.getString(cursor.getColumnIndex("russian"));
            category.turkish = cursor.getString(cursor.getColumnIndex("turkish"));
            category.swahili = cursor.getString(cursor.getColumnIndex("swahili"));
            category.afrikaans = cursor.getString(cursor.getColumnIndex("afrikaans"));
            category.cantonese = cursor.getString(cursor.getColumnIndex("cantonese"));
            category.czech = cursor.getString(cursor.getColumnIndex("czech"));
            category.filipino = cursor.getString(cursor.getColumnIndex("filipino"));
            category.hungarian = cursor.getString(cursor.getColumnIndex("hungarian"));
            category.hebrew = cursor.getString(cursor.getColumnIndex("hebrew"));
            category.finnish = cursor.getString(cursor.getColumnIndex("finnish"));
            category.vietnamese = cursor.getString(cursor.getColumnIndex("vietnamese"));
            category.hindi = cursor.getString(cursor.getColumnIndex("hindi"));
            category.spanish = cursor.getString(cursor.getColumnIndex("spanish"));
            category.portuguese = cursor.getString(cursor.getColumnIndex("portuguese"));
            category.chinese = cursor.getString(cursor.getColumnIndex("chinese"));
            category.arabic = cursor.getString(cursor.getColumnIndex("arabic"));
            category.bulgarian = cursor.getString(cursor.getColumnIndex("bulgarian"));
            category.danish = cursor.getString(cursor.getColumnIndex("danish"));
            category.dutch = cursor.getString(cursor.getColumnIndex("dutch"));
            category.greek = cursor.getString(cursor.getColumnIndex("greek"));
            category.swedish = cursor.getString(cursor.getColumnIndex("swedish"));
            category.thailand = cursor.getString(cursor.getColumnIndex("thailand"));
            category.urdu = cursor.getString(cursor.getColumnIndex("urdu"));

        } catch (Exception ex) {
            // If reading any column fails, the names after it keep their DTO defaults, and the
            // partly filled category is still returned and added to the list.
            ex.printStackTrace();
        }
        return category;
    }

    /**
     * Returns one category's name from the column named by languageCode; cateId -1 queries the
     * whole table and uses its first row, and no matching row gives an empty string.
     */
    private String getCategoryName(int cateId, String languageCode) {
        String categoryName = "";
        Cursor cursor = null;
        try {
            String query;
            if (cateId != -1) {
                query = "SELECT * FROM cate where cateId=" + cateId;
            } else {
                query = "SELECT * FROM cate";
            }
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                try {
                    // The requested language column may not exist; if reading it throws, the
                    // english column is used instead.
                    categoryName = cursor.getString(cursor.getColumnIndex(languageCode));
                } catch (Exception ex) {
                    categoryName = cursor.getString(cursor.getColumnIndex("english"));
                }
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return categoryName;
    }

    /**
     * Uses a switch-case on the language code to decide which field to set.
     * The value is decrypted when the decrypt flag is set, and always for
     * korean, japan, french, german and english.
     */
    private void putLanguageField(DetailDTO detail,
                                  Cursor cursor,
                                  String languageCode,
                                  boolean decrypt,
                                  String tableName) {

        String dbValue;
        // The flag only adds to a fixed list of always-decrypted codes. Example: ("czech", false)
        // reads czech as stored, while ("french", false) still decrypts because french is on the
        // list.
        if (decrypt
                || "korean".equals(languageCode)
                || "japan".equals(languageCode)
                || "french".equals(languageCode)
                || "german".equals(languageCode)
                || "english".equals(languageCode)) {
            dbValue = cipher.decrypt(cursor.getString(cursor.getColumnIndex(languageCode)));
        } else {
            dbValue = cursor.getString(cursor.getColumnIndex(languageCode));
        }

        // A code that matches no case leaves every DTO field unchanged, even though its value was
        // already read and possibly decrypted above.
        switch (languageCode) {
            case "vietnamese":
                detail.vietnamese = dbValue;
                // Word rows also have a vietnamese1 column, copied as stored; the tableName check
                // limits that read to korean rows. Italian, polish, romanian, hungarian, finnish,
                // portuguese, turkish and norwegian follow the same pattern with their own "1"
                // columns.
                if ("korean".equals(tableName)) {
                    detail.vietnamese1 = cursor.getString(cursor.getColumnIndex("vietnamese1"));
                }
                break;
            case "indonesian":
                detail.indonesian = dbValue;
                break;
            case "urdu":
                detail.urdu = dbValue;
                break;
            case "arabic":
                detail.arabic = dbValue;
                break;
            case "afrikaans":
                detail.afrikaans = dbValue;
                break;
            case "persian":
                detail.persian = dbValue;
                break;
            case "hebrew":
                detail.hebrew = dbValue;
                break;
            case "filipino":
                detail.filipino = dbValue;
                break;
            case "czech":
                detail.czech = dbValue;
                break;
            case "danish":
                detail.danish = dbValue;
                break;
            case "italian":
                detail.italian = dbValue;
                if ("korean".equals(tableName)) {
                    detail.italian1 = cursor.getString(cursor.getColumnIndex("italian1"));
                }
                break;
            case "polish":
                detail.polish = dbValue;
                if ("korean".equals(tableName)) {
                    detail.polish1 = cursor.getString(cursor.getColumnIndex("polish1"));
                }
                break;
            case "romanian":
                detail.romanian = dbValue;
                if ("korean".equals(tableName)) {
                    detail.romanian1 = cursor.getString(cursor.getColumnIndex("romanian1"));
                }
                break;
            case "hungarian":
                detail.hungarian = dbValue;
                if ("korean".equals(tableName)) {
                    detail.hungarian1 = cursor.getString(cursor.getColumnIndex("hungarian1"));
                }
                break;
            case "finnish":
                detail.finnish = dbValue;
                if ("korean".equals(tableName)) {
                    detail.finnish1 = cursor.getString(cursor.getColumnIndex("finnish1"));
                }
                break;
            case "swedish":
                detail.swedish = dbValue;
                break;
            case "swahili":
                detail.swahili = dbValue;
                break;
            case "bulgarian":
                detail.bulgarian = dbValue;
                break;
            case "portuguese":
                detail.portuguese = dbValue;
                if ("korean".equals(tableName)) {
                    detail.portuguese1 = cursor.getString(cursor.getColumnIndex("portuguese1"));
                }
                break;
            case "hindi":
                detail.hindi = dbValue;
                break;
            case "greek":
                detail.greek = dbValue;
                break;
            case "cantonese":
                detail.cantonese = dbValue;
                break;
            case "french":
                detail.french = dbValue;
                break;
            case "turkish":
                detail.turkish = dbValue;
                if ("korean".equals(tableName)) {
                    detail.turkish1 = cursor.getString(cursor.getColumnIndex("turkish1"));
                }
                break;
            case "japan":
                detail.japan = dbValue;
                break;
            case "chinese":
                detail.chinese = dbValue;
                break;
            case "russian":
                detail.russian = dbValue;
                break;
            case "english":
                detail.english = dbValue;
                break;
            case "dutch":
                detail.dutch = dbValue;
                break;
            case "korean":
                detail.korean = dbValue;
                break;
            case "norwegian":
                detail.norwegian = dbValue;
                if ("korean".equals(tableName)) {
                    detail.norwegian1 = cursor.getString(cursor.getColumnIndex("norwegian1"));
                }
                break;
            case "spanish":
                detail.spanish = dbValue;
                break;
            case "thailand":
                detail.thailand = dbValue;
                break;
            case "german":
                detail.german = dbValue;
                break;
        }
    }

    /**
     * Close the local SQLiteDatabase helper.
     */
    public void close() {
        // Closing the helper closes the database it opened, while the database field keeps its
        // reference, so openDatabase has to run again before further queries.
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Make sure the database is set up.
     */
    public void ensureDatabase() {
        try {
            // Any SQLException from checkDatabase is printed and not rethrown, so the caller gets
            // no signal that setup failed.
            helper.checkDatabase();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Return all categories from the "cate" table.
     */
    public ArrayList<CategoryDTO> getAllCategories() {
        ArrayList<CategoryDTO> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Each cate row becomes one CategoryDTO, in the order the query returns them.
            cursor = database.rawQuery("SELECT * FROM cate", null);
            // moveToFirst returns false for an empty result, so this do-while reads only when at
            // least one row exists; every list method below uses the same guard and returns an
            // empty list when nothing matches.
            if (cursor.moveToFirst()) {
                do {
                    CategoryDTO category = readCategory(cursor);
                    categories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return categories;
    }

    /**
     * Return word details from the "korean" table for a given subId,
     * or all if subId == -1.
     */
    public ArrayList<DetailDTO> getDetailsBySubId(int subId) {
        ArrayList<DetailDTO> details = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query;
            // A subId of -1 removes the filter, so every word row is returned.
            if (subId != -1) {
                query = "SELECT * FROM korean where subId=" + subId;
            } else {
                query = "SELECT * FROM korean";
            }
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    DetailDTO detail = readKoreanDetail(cursor);
                    details.add(detail);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return details;
    }

    /**
     * Return detail rows from the "korean" table where subId in (...) for a list of subIds.
     */
    public ArrayList<DetailDTO> getDetailsBySubIds(String subIds) {
        ArrayList<DetailDTO> details = new ArrayList<>();
        Cursor cursor = null;
        try {
            // subIds is placed into the SQL text unchanged, so it must already be a
            // comma-separated list of integers such as "3,7,12".
            String query = "SELECT * FROM korean  where subId in (" + subIds + ")";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    DetailDTO detail = readKoreanDetail(cursor);
                    details.add(detail);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return details;
    }

    /**
     * Return examples from "example" table where wordId in (...).
     */
    public ArrayList<DetailDTO> getExamplesByWordIds(String wordIds) {
        ArrayList<DetailDTO> examples = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Takes the same list format as getDetailsBySubIds, but matches it against
            // example.wordId, which holds korean row ids rather than sub-category ids.
            String query = "SELECT * FROM example where wordId in (" + wordIds + ")";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    DetailDTO detail = readExampleDetail(cursor);
                    examples.add(detail);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return examples;
    }

    /**
     * Return examples where korean.subId in (...).
     */
    public ArrayList<DetailDTO> getExamplesBySubIds(String subIds) {
        ArrayList<DetailDTO> examples = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The subquery turns the sub-category ids into the ids of their words, and the join
            // then finds those words' examples. Only example.* is selected because both tables
            // have columns such as id, pinyin and favorite; this way readExampleDetail sees the
            // example table's values for them.
            String query = "select example.* from korean " +
                    "inner join example on korean.id = example.wordId " +
                    "where example.wordId in (" +
                    "select korean.id from korean where korean.subId in (" + subIds + "))";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    DetailDTO detail = readExampleDetail(cursor);
                    examples.add(detail);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return examples;
    }

    /**
     * Return all rows from "korean" where favorite = 1.
     */
    public ArrayList<DetailDTO> getFavorites() {
        ArrayList<DetailDTO> favorites = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only a favorite value of exactly 1 counts; setFavorite writes whatever int it is
            // given, so any other value is left out.
            String query = "SELECT * FROM korean where favorite=1";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    DetailDTO detail = readKoreanDetail(cursor);
                    favorites.add(detail);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return favorites;
    }

    /**
     * Return statistics summary for all categories (listening, speaking, etc.).
     */
    public ArrayList<StaDTO> getStatisticsSummary() {
        ArrayList<StaDTO> stats = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The join through subCate attaches each statistic row to its category, and the
            // grouping gives one row per cateId with sums over that category's sub-categories.
            String query = "SELECT "
                    + "SUM(listening) as listening, "
                    + "SUM(speaking) as speaking, "
                    + "SUM(reading) as reading, "
                    + "SUM(writing) as writing, "
                    + "SUM(mistake) as mistake, "
                    + "SUM(percent) as percent, "
                    + "SUM(total) as total, "
                    + "cateId from statistic "
                    + "INNER JOIN subCate ON statistic.subId = subCate.subId "
                    + "GROUP BY cateId";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // The per-category rows are folded into one StaDTO: skill and mistake counts are
                // added across categories, while percent counts the categories whose summed
                // percent equals their summed total; total itself is left unset.
                int listeningTotal = 0;
                int speakingTotal = 0;
                int readingTotal = 0;
                int writingTotal = 0;
                int mistakeTotal = 0;
                int percentTotal = 0;

                do {
                    listeningTotal += cursor.getInt(cursor.getColumnIndex("listening"));
                    speakingTotal += cursor.getInt(cursor.getColumnIndex("speaking"));
                    readingTotal += cursor.getInt(cursor.getColumnIndex("reading"));
                    writingTotal += cursor.getInt(cursor.getColumnIndex("writing"));
                    mistakeTotal += cursor.getInt(cursor.getColumnIndex("mistake"));

                    int perc = cursor.getInt(cursor.getColumnIndex("percent"));
                    int tot = cursor.getInt(cursor.getColumnIndex("total"));
                    // Example: categories with sums (percent 10, total 10) and (percent 5, total
                    // 20) give percent 1, since only the first has percent equal to total.
                    if (perc == tot) {
                        percentTotal++;
                    }
                } while (cursor.moveToNext());

                StaDTO statSummary = new StaDTO();
                statSummary.listening = listeningTotal;
                statSummary.speaking = speakingTotal;
                statSummary.reading = readingTotal;
                statSummary.writing = writingTotal;
                statSummary.mistake = mistakeTotal;
                statSummary.percent = percentTotal;
                // The list holds exactly one summary, or none when the join produces no rows.
                stats.add(statSummary);
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return stats;
    }

    /**
     * Return statistics for a given subId or for multiple subIds.
     */
    public ArrayList<StaDTO> getStatistics(int subId, String subIds) {
        ArrayList<StaDTO> stats = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query;
            // A null subIds selects per-row mode, which returns one StaDTO for each statistic row
            // of subId. Otherwise subId is ignored and a single aggregate row is summed over the
            // listed ids. That aggregate query returns one row even when no id matches.
            if (subIds == null) {
                query = "SELECT * FROM statistic WHERE subId = " + subId;
            } else {
                query = "SELECT SUM(listening) as listening, "
                        + "SUM(speaking) as speaking, "
                        + "SUM(reading) as reading,"
                        + "SUM(writing) as writing, "
                        + "SUM(mistake) as mistake "
                        + "FROM statistic WHERE subId in (" + subIds + ")";
            }
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    StaDTO summary = new StaDTO();
                    summary.listening = cursor.getInt(cursor.getColumnIndex("listening"));
                    summary.speaking = cursor.getInt(cursor.getColumnIndex("speaking"));
                    summary.reading = cursor.getInt(cursor.getColumnIndex("reading"));
                    summary.writing = cursor.getInt(cursor.getColumnIndex("writing"));
                    summary.mistake = cursor.getInt(cursor.getColumnIndex("mistake"));
                    stats.add(summary);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return stats;
    }

    /**
     * Return sub-category details for a given cateId.
     */
    public ArrayList<SubCategoryDTO> getSubCategories(int cateId) {
        ArrayList<SubCategoryDTO> subCategories = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Names are copied as stored, with no decryption; percent is the value updatePercent
            // increments, and total is read without any change.
            String query = "SELECT * FROM subCate WHERE cateId = " + cateId;
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    SubCategoryDTO subCate = new SubCategoryDTO();
                    subCate.cateId = cursor.getInt(cursor.getColumnIndex("cateId"));
                    subCate.subId = cursor.getInt(cursor.getColumnIndex("subId"));
                    subCate.korean = cursor.getString(cursor.getColumnIndex("korean"));
                    subCate.english = cursor.getString(cursor.getColumnIndex("english"));
                    subCate.japan = cursor.getString(cursor.getColumnIndex("japan"));
                    subCate.french = cursor.getString(cursor.getColumnIndex("french"));
                    subCate.german = cursor.getString(cursor.getColumnIndex("german"));
                    subCate.italian = cursor.getString(cursor.getColumnIndex("italian"));
                    subCate.indonesian = cursor.getString(cursor.getColumnIndex("indonesian"));
                    subCate.norwegian = cursor.getString(cursor.getColumnIndex("norwegian"));
                    subCate.persian = cursor.getString(cursor.getColumnIndex("persian"));
                    subCate.polish = cursor.getString(cursor.getColumnIndex("polish"));
                    subCate.romanian = cursor.getString(cursor.getColumnIndex("romanian"));
                    subCate.russian = cursor.getString(cursor.getColumnIndex("russian"));
                    subCate.turkish = cursor.getString(cursor.getColumnIndex("turkish"));
                    subCate.swahili = cursor.getString(cursor.getColumnIndex("swahili"));
                    subCate.afrikaans = cursor.getString(cursor.getColumnIndex("afrikaans"));
                    subCate.cantonese = cursor.getString(cursor.getColumnIndex("cantonese"));
                    subCate.czech = cursor.getString(cursor.getColumnIndex("czech"));
                    subCate.filipino = cursor.getString(cursor.getColumnIndex("filipino"));
                    subCate.hungarian = cursor.getString(cursor.getColumnIndex("hungarian"));
                    subCate.hebrew = cursor.getString(cursor.getColumnIndex("hebrew"));
                    subCate.finnish = cursor.getString(cursor.getColumnIndex("finnish"));
                    subCate.vietnamese = cursor.getString(cursor.getColumnIndex("vietnamese"));
                    subCate.hindi = cursor.getString(cursor.getColumnIndex("hindi"));
                    subCate.spanish = cursor.getString(cursor.getColumnIndex("spanish"));
                    subCate.portuguese = cursor.getString(cursor.getColumnIndex("portuguese"));
                    subCate.chinese = cursor.getString(cursor.getColumnIndex("chinese"));
                    subCate.arabic = cursor.getString(cursor.getColumnIndex("arabic"));
                    subCate.bulgarian = cursor.getString(cursor.getColumnIndex("bulgarian"));
                    subCate.danish = cursor.getString(cursor.getColumnIndex("danish"));
                    subCate.dutch = cursor.getString(cursor.getColumnIndex("dutch"));
                    subCate.greek = cursor.getString(cursor.getColumnIndex("greek"));
                    subCate.swedish = cursor.getString(cursor.getColumnIndex("swedish"));
                    subCate.thailand = cursor.getString(cursor.getColumnIndex("thailand"));
                    subCate.urdu = cursor.getString(cursor.getColumnIndex("urdu"));
                    subCate.percent = cursor.getInt(cursor.getColumnIndex("percent"));
                    subCate.total = cursor.getInt(cursor.getColumnIndex("total"));
                    subCategories.add(subCate);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return subCategories;
    }

    /**
     * Get the category name and the sub-category name, joined by " - ".
     */
    public String getSubCategoryName(int subId, String languageCode) {
        // The result looks like "Category - Sub" in languageCode; each half falls back to the
        // english column when its column can't be read. Example: subId 5 under cateId 2 gives
        // getCategoryName(2, code) + " - " + the sub-category name.
        String subCategoryName = "";
        Cursor cursor = null;
        try {
            String query;
            if (subId != -1) {
                query = "SELECT * FROM subCate where subId=" + subId;
            } else {
                query = "SELECT * FROM subCate";
            }
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                try {
                    int cateId = cursor.getInt(cursor.getColumnIndex("cateId"));
                    // If this step throws, the name stays empty and only the sub-category name is
                    // appended, with no separator; when no row matches at all, the result is an
                    // empty string.
                    subCategoryName = getCategoryName(cateId, languageCode) + " - ";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    subCategoryName += cursor.getString(cursor.getColumnIndex(languageCode));
                } catch (Exception ex) {
                    subCategoryName += cursor.getString(cursor.getColumnIndex("english"));
                }
            }
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return subCategoryName;
    }

    /**
     * Open the database (checks package validity first).
     */
    public void openDatabase() {
        try {
            // When the check fails, the method returns without error, and database keeps its
            // previous value, which is null on the first call.
            if (!isValidPackage()) {
                return;
            }
            // helper.openDatabase runs first; the helper is then closed, and getReadableDatabase
            // opens the handle that every later query and update in this class uses.
            helper.openDatabase();
            helper.close();
            database = helper.getReadableDatabase();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Update favorite state for a Korean word ID.
     */
    public void setFavorite(int favorite, int wordId) {
        // The value is written as given; getFavorites returns only rows where it is 1.
        String query = "UPDATE korean SET favorite=" + favorite + " WHERE id=" + wordId;
        try {
            database.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Update 'percent' in subCate by incrementing its existing value.
     * If the 'tableName' is "example", we figure out the subId from 'korean' table first.
     */
    public void updatePercent(String tableName, int incrementValue, int subId) {
        try {
            // For example rows, subId comes in as a korean word id and is replaced by that
            // word's subId. If no word matches, the id itself is used as the subId.
            if ("example".equals(tableName)) {
                String getSubIdQuery = "SELECT subId from korean WHERE id = " + subId;
                Cursor subIdCursor = database.rawQuery(getSubIdQuery, null);
                if (subIdCursor.moveToFirst()) {
                    subId = subIdCursor.getInt(subIdCursor.getColumnIndex("subId"));
                }
                subIdCursor.close();
            }
            // The current percent is read and then written back as a new literal, so the stored
            // value becomes current plus increment. Example: 40 with incrementValue 5 becomes 45,
            // and a negative increment lowers it. When subCate has no row for subId, nothing is
            // updated.
            String percentQuery = "SELECT percent from subCate WHERE subId = " + subId;
            Cursor percentCursor = database.rawQuery(percentQuery, null);
            if (percentCursor.moveToFirst()) {
                int currentPercent = percentCursor.getInt(percentCursor.getColumnIndex("percent"));
                String updateQuery = "UPDATE subCate SET percent=" + (incrementValue + currentPercent)
                        + " WHERE subId=" + subId;
                database.execSQL(updateQuery);
            }
            percentCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set 'is_read' for a row in either 'korean' or some other table.
     */
    public void setRead(int readFlag, int wordId, String tableName) {
        // tableName becomes part of the SQL, so it has to name a table with id and is_read
        // columns; readDetail reads is_read from both korean and example.
        String query = "UPDATE " + tableName + " SET is_read=" + readFlag + " WHERE id = " + wordId;
        try {
            database.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Update one column of the 'statistic' row for a given subId.
     * If mistakesOverride != -1, also sets the 'mistake' column to it.
     */
    public void updateStatistic(String statColumn, int value, int subId, int mistakesOverride) {
        String query;
        // statColumn is placed into the SQL as a column name, such as "listening", and value
        // replaces that column instead of adding to it. Example: ("reading", 7, 3, 2) sets mistake
        // to 2 and reading to 7 for subId 3, while a mistakesOverride of -1 leaves mistake
        // unchanged.
        if (mistakesOverride != -1) {
            query = "UPDATE statistic "
                    + "SET mistake = " + mistakesOverride + ", "
                    + statColumn + " = " + value
                    + " WHERE subId = " + subId;
        } else {
            query = "UPDATE statistic "
                    + "SET " + statColumn + " = " + value
                    + " WHERE subId = " + subId;
        }
        try {
            database.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
