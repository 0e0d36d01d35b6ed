/*
 * Checks WordDao against the bundled database asset. Each test starts from fresh AppPreferences
 * and AdManager singletons and a dao opened by TestDb, then writes through the dao and reads ids
 * or texts back. The expected ids come from the asset's rows, so a different asset changes these
 * numbers.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.learn.language.dto.BaseData;
import com.learn.language.dto.CategoryDTO;
import com.learn.language.dto.DetailDTO;
import com.learn.language.dto.StaDTO;
import com.learn.language.dto.SubCategoryDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPreferences;

/** WordDao and DatabaseHelper on the bundled asset, opened behind the package check. */
@RunWith(RobolectricTestRunner.class)
public class WordDaoTest {
    private Context context;
    private WordDao dao;

    @Before
    public void setUp() throws Exception {
        // Reset before any getInstance call, so AppPreferences is built on this test's
        // application.
        TestDb.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        dao = TestDb.open(context);
    }

    /**
     * Joins row ids with commas, an empty list giving an empty string; rows other than DetailDTO
     * must be CategoryDTO, or the cast throws.
     */
    private static String ids(List<? extends BaseData> rows) {
        StringBuilder sb = new StringBuilder();
        for (BaseData row : rows) {
            sb.append(sb.length() == 0 ? "" : ",")
                    .append(row instanceof DetailDTO ? ((DetailDTO) row).id : ((CategoryDTO) row).cateId);
        }
        return sb.toString();
    }

    @Test
    public void readsCategoriesAndDecryptedWordsOfALesson() {
        ArrayList<CategoryDTO> categories = dao.getAllCategories();
        assertEquals("1,2,5,20", ids(categories));
        assertEquals("Greetings", categories.get(0).english);
        assertEquals("Cestování", categories.get(3).czech);

        ArrayList<DetailDTO> words = dao.getDetailsBySubId(1);
        assertEquals("1,2,3,4,5", ids(words));
        DetailDTO first = words.get(0);
        assertEquals("Ahoj", first.czech);
        assertEquals("Hello", first.english);
        assertEquals("w_1_1", first.audio);
        assertEquals(1, first.subId);
        assertEquals(1, first.cateId);
        // Lesson id -1 returns every word rather than one lesson's: all 50.
        assertEquals(50, dao.getDetailsBySubId(-1).size());
    }

    @Test
    public void readsWordsAndExamplesOfLists() {
        // Several lessons go in as one comma-separated string; lesson 60 holds words 41 to 45.
        assertEquals("1,2,3,4,5,41,42,43,44,45", ids(dao.getDetailsBySubIds("1,60")));

        ArrayList<DetailDTO> examples = dao.getExamplesByWordIds("5,41");
        assertEquals("2,9", ids(examples));
        assertEquals(5, examples.get(0).subId); // an example's subId holds its word id
        assertEquals("Na shledanou zítra.", examples.get(0).czech);
        assertEquals("The train is late.", examples.get(1).english);

        // lesson 1 has words 1-5 (examples 1, 2), lesson 5 words 36-40 (example 8)
        assertEquals("1,2,8", ids(dao.getExamplesBySubIds("1,5")));
    }

    @Test
    public void marksFavoritesAndReadRows() {
        assertEquals("", ids(dao.getFavorites()));
        // (flag, id): 1 marks and 0 unmarks, and favourites come back in id order.
        dao.setFavorite(1, 7);
        dao.setFavorite(1, 42);
        assertEquals("7,42", ids(dao.getFavorites()));
        dao.setFavorite(0, 7);
        ArrayList<DetailDTO> favorites = dao.getFavorites();
        assertEquals("42", ids(favorites));
        assertEquals(1, favorites.get(0).favorite);

        // (flag, id, table): word 3 in the word table and example 2 in the example table, the
        // latter being the example of word 5.
        dao.setRead(1, 3, "korean");
        dao.setRead(1, 2, "example");
        ArrayList<DetailDTO> words = dao.getDetailsBySubId(1);
        assertEquals(0, words.get(1).isRead);
        assertEquals(1, words.get(2).isRead);
        assertEquals(1, dao.getExamplesByWordIds("5").get(0).isRead);
        assertEquals(0, dao.getExamplesByWordIds("1").get(0).isRead);
    }

    @Test
    public void updatePercentAddsToTheLessonAlsoForExampleRows() {
        // (table, amount, id): 2 and then 1 land on lesson 3, the first lesson of category 2,
        // giving 3.
        dao.updatePercent("korean", 2, 3);
        dao.updatePercent("korean", 1, 3);
        dao.updatePercent("example", 4, 26); // word 26 belongs to lesson 7
        assertEquals(3, dao.getSubCategories(2).get(0).percent);
        ArrayList<SubCategoryDTO> food = dao.getSubCategories(5);
        assertEquals(7, food.get(2).subId);
        assertEquals(4, food.get(2).percent);
        assertEquals(0, food.get(0).percent);
        assertEquals(5, food.get(2).total);
    }

    @Test
    public void updatesAndSumsStatistics() {
        // (column, amount, id, mistakes): row 1 gets listening 7; row 2 gets writing 4 with 3
        // mistakes, then reading 5 with its mistakes left at 3.
        dao.updateStatistic("listening", 7, 1, -1);
        dao.updateStatistic("writing", 4, 2, 3);
        dao.updateStatistic("reading", 5, 2, -1); // -1 keeps the stored mistakes
        StaDTO one = dao.getStatistics(2, null).get(0);
        assertEquals(4, one.writing);
        assertEquals(5, one.reading);
        assertEquals(3, one.mistake);
        assertEquals(0, dao.getStatistics(1, null).get(0).mistake);

        // An id with a null list reads that one row; id 0 with a list sums the listed rows into
        // one, so 7 comes from row 1 and 5 and 3 from row 2.
        ArrayList<StaDTO> sums = dao.getStatistics(0, "1,2");
        assertEquals(1, sums.size());
        assertEquals(7, sums.get(0).listening);
        assertEquals(5, sums.get(0).reading);
        assertEquals(3, sums.get(0).mistake);

        StaDTO summary = dao.getStatisticsSummary().get(0);
        assertEquals(7, summary.listening);
        assertEquals(4, summary.writing);
        assertEquals(3, summary.mistake);
        // No category is complete yet, so the count of completed categories is 0.
        assertEquals(0, summary.percent);
        // category 1 is complete once both its lessons have read all 5 words
        dao.updatePercent("korean", 5, 1);
        dao.updatePercent("korean", 5, 2);
        assertEquals(1, dao.getStatisticsSummary().get(0).percent);
    }

    @Test
    public void namesALessonWithItsCategory() {
        // A name is category and lesson joined by " - "; lesson -1 still yields a name, an unknown
        // language gives the English texts and an unknown lesson gives an empty string.
        assertEquals("Travel - At the station", dao.getSubCategoryName(60, "english"));
        assertEquals("Greetings - Hello and goodbye", dao.getSubCategoryName(-1, "english"));
        assertEquals("Travel - At the station", dao.getSubCategoryName(60, "nosuchlanguage"));
        assertEquals("", dao.getSubCategoryName(99, "english"));
    }

    @Test
    public void checkDatabaseCopiesTheAssetAgainOnlyForAnotherVersion() throws Exception {
        dao.setFavorite(1, 4);
        // Closed before reopening, so the second dao works on the file just written; the favourite
        // survives because the stored version still matches.
        dao.close();
        dao = TestDb.open(context);
        assertEquals("4", ids(dao.getFavorites()));
        dao.close();

        AppPreferences prefs = AppPreferences.getInstance(context);
        // A stored version other than the asset's makes checkDatabase copy the asset again, which
        // drops favourite 4, and store 17.
        prefs.setDbVersion(16);
        new DatabaseHelper(context).checkDatabase();
        assertEquals(17, prefs.getDbVersion());
        dao = TestDb.open(context);
        assertTrue(dao.getFavorites().isEmpty());
    }
}
