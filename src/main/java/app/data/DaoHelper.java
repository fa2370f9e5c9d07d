/*
 * Static helpers that look up the greenDAO AbstractDao for an entity class in the session held by
 * DatabaseHolder and pass each call on to it. No state is kept here, and every DAO is fetched
 * again on each call. DatabaseHolder.init must run first, because until then getSession returns
 * null and every method fails.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

public class DaoHelper {

    public static <T> void insertAll(Class<T> cls, Iterable iterable) {
        getDao(cls).insertInTx(iterable);
    }

    public static <T> void deleteAll(Class<T> cls) {
        getDao(cls).deleteAll();
    }

    /**
     * Counts by loading every matching entity and taking the list size, so the cost grows with the
     * number of matches.
     */
    public static <T> int countRaw(Class<T> cls, String str, String value) {
        return getDao(cls).queryRawCreate(str, value).list().size();
    }

    public static <T> List<T> loadAll(Class<T> cls) {
        return getDao(cls).loadAll();
    }

    public static <T> T load(Class<T> cls, Long key) {
        return (T) getDao(cls).load(key);
    }

    /**
     * Runs a full SELECT whose first column is the row ID, then loads each row through the DAO.
     */
    public static <T> List<T> queryRawList(Class<T> cls, String str, String... strings) {
        List<T> result = new ArrayList<>();
        // The SQL must be a complete SELECT whose column 0 is the primary key. Each key then costs
        // one more load. An empty cursor gives an empty list, and the finally block closes the
        // cursor even if a load throws.
        Cursor cursor = getDao(cls).getDatabase().rawQuery(str, strings);
        try {
            while (cursor.moveToNext()) result.add(load(cls, cursor.getLong(0)));
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> List<T> queryRaw(Class<T> cls, String str, String... strings) {
        // The clause is appended to the DAO's own SELECT, so the entity's table is referred to by
        // the alias T.
        return getDao(cls).queryRawCreate(str, strings).list();
    }

    private static <T> AbstractDao getDao(Class<T> cls) {
        return DatabaseHolder.getSession().getDao(cls);
    }

    public static <T> void insertOrReplace(Class<T> cls, Object item) {
        getDao(cls).insertOrReplaceInTx(item);
    }

    public static <T> void insertOrReplaceAll(Class<T> cls, Iterable iterable) {
        getDao(cls).insertOrReplaceInTx(iterable);
    }

    public static <T> QueryBuilder<T> queryBuilder(Class<T> cls) {
        return getDao(cls).queryBuilder();
    }

    public static <T> void delete(Class<T> cls, Object obj) {
        getDao(cls).delete(obj);
    }

    public static <T> void update(Class<T> cls, Object obj) {
        getDao(cls).update(obj);
    }
}
