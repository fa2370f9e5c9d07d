/*
 * Checks the app's SQLite layer under Robolectric in two ways. One test writes a rubric, a library
 * and two prayers through DaoHelper, clears the session and reads them back, following the
 * prayer's relations up to the rubric. The other plants an older-version LIBRARY table on disk and
 * lets DatabaseHolder.init upgrade it. The @After method closes the database after each test.
 */
package ru.brarevel.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import app.data.DaoHelper;
import app.data.DatabaseHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database as the app opens it: DatabaseHolder, DaoMaster's schema and DaoHelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DatabaseHolder.close();
    }

    @Test
    public void libraryWithItsRubricAndPrayersRoundTrips() {
        DatabaseHolder.init(context);
        Rubric rubric = new Rubric(2L);
        rubric.setTitle("Молитвослов");
        rubric.setBackgroundColor(0xFF6B2E1F);
        Library library = new Library(10L);
        library.setTitle("Утренние молитвы");
        library.setRubric(rubric);
        Prayer first = new Prayer(101L);
        first.setTitle("Молитва мытаря");
        first.setLibrary(library);
        Prayer second = new Prayer(102L);
        second.setTitle("Молитва Святому Духу");
        second.setLibrary(library);
        second.setAudioPosition(1.5);
        DaoHelper.insertOrReplace(Rubric.class, rubric);
        DaoHelper.insertOrReplace(Library.class, library);
        DaoHelper.insertOrReplaceAll(Prayer.class, Arrays.asList(first, second));
        // Drops the session's cached entities, so the load below reads the rows back from SQLite;
        // assertNotSame then confirms a new object was built from them.
        DatabaseHolder.getSession().clear();

        Prayer loaded = DaoHelper.load(Prayer.class, 102L);
        assertNotSame(second, loaded);
        assertEquals(Double.valueOf(1.5), loaded.getAudioPosition());
        assertEquals("Утренние молитвы", loaded.getLibrary().getTitle());
        assertEquals("Молитвослов", loaded.getLibrary().getRubric().getTitle());
        // 0xFF6B2E1F has its top bit set, so as an int it is -9753057; the check shows that a
        // negative colour survives the round trip.
        assertEquals(Integer.valueOf(0xFF6B2E1F), loaded.getLibrary().getRubric().getBackgroundColor());
        // ORDER BY ID puts prayer 101 before 102, which the title check on index 0 relies on; the
        // library id is bound as the string "10".
        List<Prayer> prayers = DaoHelper.queryRaw(Prayer.class, "WHERE LIBRARY_ID = ? ORDER BY ID", "10");
        assertEquals("Молитва мытаря", prayers.get(0).getTitle());
        assertEquals(2, prayers.size());

        loaded.setAudioPosition(2.5);
        loaded.update();
        // Cleared again, so the check below sees what update() wrote to the row and not the object
        // still held in memory.
        DatabaseHolder.getSession().clear();
        assertEquals(Double.valueOf(2.5), DaoHelper.load(Prayer.class, 102L).getAudioPosition());
    }

    @Test
    public void upgradeKeepsTheRowsOfTheColumnsBothSchemasHave() {
        DatabaseHolder.close(); // the application opened the current schema at start
        // The database file is named after the package, so removing it lets the old schema be
        // built by hand in a fresh file.
        context.deleteDatabase(context.getPackageName());
        SQLiteDatabase old = context.openOrCreateDatabase(context.getPackageName(), Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE LIBRARY (ID INTEGER PRIMARY KEY, TITLE TEXT, IS_FAVORITE INTEGER, OLD_COLUMN TEXT)");
        old.execSQL("INSERT INTO LIBRARY (ID, TITLE, IS_FAVORITE, OLD_COLUMN) VALUES (?, ?, ?, ?)", new Object[] {10, "Утренние молитвы", 1, "x"});
        // One below DaoMaster.SCHEMA_VERSION, so the next open through DatabaseHolder finds an
        // older version and upgrades it.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        DatabaseHolder.init(context);

        Library library = DaoHelper.load(Library.class, 10L);
        assertEquals("Утренние молитвы", library.getTitle());
        assertTrue(library.getIsFavorite());
        // ACTION is not in the old table and reads null after the upgrade; PRAYER did not exist
        // before and is expected to be present but empty.
        assertNull(library.getAction());
        assertEquals(0, DaoHelper.loadAll(Prayer.class).size());
    }
}
