package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Static shortcuts that look up the greenDAO DAO for an entity class from the shared session and
 * forward a single call to it.
 */
public class DaoHelper {

    public static <T> void insertAll(Class<T> cls, Iterable iterator) {
        getDao2(cls).insertInTx(iterator);
    }

    public static <T> void deleteAll2(Class<T> cls) {
        getDao2(cls).deleteAll();
    }

    public static <T> int countRaw(Class<T> cls, String str, String value) {
        return getDao2(cls).queryRawCreate(str, value).list().size();
    }

    public static <T> List<T> loadAll2(Class<T> cls) {
        return getDao2(cls).loadAll();
    }

    public static <T> T load2(Class<T> cls, Long key) {
        return (T) getDao2(cls).load(key);
    }

    /**
     * Runs a full SELECT whose first column is the row ID, then loads each row through the DAO.
     */
    public static <T> List<T> queryRawList(Class<T> cls, String str, String... strings) {
        List<T> result = new ArrayList<>();
        Cursor cursor = getDao2(cls).getDatabase().rawQuery(str, strings);
        try {
            while (cursor.moveToNext()) result.add(load2(cls, cursor.getLong(0)));
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> List<T> queryRaw(Class<T> cls, String str, String... strings) {
        return getDao2(cls).queryRawCreate(str, strings).list();
    }

    /**
     * Relies on DatabaseHolder.init having run. Before that, getSession returns null and every
     * helper here fails with a NullPointerException.
     */
    private static <T> AbstractDao getDao2(Class<T> cls) {
        return DatabaseHolder.getSession().getDao(cls);
    }

    /**
     * Even a single object goes through the transactional variant, so it is written in a
     * transaction of its own.
     */
    public static <T> void insertOrReplace(Class<T> cls, Object item) {
        getDao2(cls).insertOrReplaceInTx(item);
    }

    public static <T> void insertOrReplaceAll(Class<T> cls, Iterable iterable) {
        getDao2(cls).insertOrReplaceInTx(iterable);
    }

    public static <T> QueryBuilder<T> queryBuilder2(Class<T> cls) {
        return getDao2(cls).queryBuilder();
    }

    public static <T> void delete2(Class<T> cls, Object obj) {
        getDao2(cls).delete(obj);
    }

    public static <T> void update2(Class<T> cls, Object obj) {
        getDao2(cls).update(obj);
    }
}
