package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.brarevel.library.database.DaoMaster;
import ru.brarevel.library.database.DaoSession;

/**
 * Holds the single process-wide database connection and greenDAO session.
 */
public class DatabaseHolder {

    private static DaoMaster.DevOpenHelper openHelper;
    private static DaoSession session;
    private static SQLiteDatabase database;

    public static DaoSession getSession() {
        return session;
    }

    /**
     * The database file is named after the app package. This must run before any DaoHelper call.
     */
    public static void init(Context context) {
        openHelper = new DaoMaster.DevOpenHelper(context, context.getPackageName(), null);
        database = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(database);
        session = daoMaster.newSession();
    }

    /**
     * session is not cleared here, so init must run again before any further database access. Does
     * nothing when init has not run.
     */
    public static void close() {
        if (database == null) return;
        database.close();
        database = null;
        openHelper.close();
        openHelper = null;
    }
}
