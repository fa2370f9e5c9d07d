package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the rows of every table across a schema upgrade. Columns that exist in both the old and
 * the new table are copied back; new columns start as NULL, dropped columns are lost.
 */
public class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) instance = new MigrationHelper();
        return instance;
    }

    /**
     * Runs inside the upgrade transaction of SQLiteOpenHelper, so a failure leaves the old schema
     * in place.
     */
    @SafeVarargs
    public final void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> daoConfigs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            daoConfigs.add(new DaoConfig(db, daoClass));
        }
        List<DaoConfig> copied = copyToTempTables(db, daoConfigs);
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        restoreFromTempTables(db, copied);
    }

    /** Returns the configs of the tables that were copied; tables the old database lacks are skipped. */
    private List<DaoConfig> copyToTempTables(SQLiteDatabase db, List<DaoConfig> daoConfigs) {
        List<DaoConfig> copied = new ArrayList<>();
        for (DaoConfig daoConfig : daoConfigs) {
            String tableName = daoConfig.tablename;
            if (!tableExists(db, tableName)) continue;
            String tempTableName = tableName + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS " + quote(tempTableName));
            db.execSQL("CREATE TABLE " + quote(tempTableName) + " AS SELECT * FROM " + quote(tableName));
            copied.add(daoConfig);
        }
        return copied;
    }

    private void restoreFromTempTables(SQLiteDatabase db, List<DaoConfig> copied) {
        for (DaoConfig daoConfig : copied) {
            String tableName = daoConfig.tablename;
            String tempTableName = tableName + TEMP_SUFFIX;
            Set<String> oldColumns = getColumns(db, tempTableName);

            StringBuilder columns = new StringBuilder();
            for (String column : daoConfig.allColumns) {
                if (!oldColumns.contains(column.toUpperCase(Locale.US))) continue;
                if (columns.length() > 0) columns.append(", ");
                columns.append(quote(column));
            }

            if (columns.length() > 0) {
                db.execSQL("INSERT INTO " + quote(tableName) + " (" + columns + ") SELECT " + columns
                        + " FROM " + quote(tempTableName));
            }
            db.execSQL("DROP TABLE " + quote(tempTableName));
        }
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Column names in upper case, since SQLite matches them without regard to case. */
    private Set<String> getColumns(SQLiteDatabase db, String tableName) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex).toUpperCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
