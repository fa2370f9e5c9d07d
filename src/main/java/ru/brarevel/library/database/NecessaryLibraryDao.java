/*
 * Maps NecessaryLibrary entities to the NECESSARY_LIBRARY table for the greenDAO base class.
 * bindValues writes id, LIBRARY_ID, NECESSARY_GROUP_ID and ORDER_NUMBER into parameters 1 to 4,
 * and readKey and both readEntity forms read them from cursor columns offset to offset + 3.
 * Attached entities receive this DAO's session, which their lazy getters need to load the linked
 * Library and NecessaryGroup. Inserts copy the new row id back into the entity.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NECESSARY_LIBRARY".
*/
public class NecessaryLibraryDao extends AbstractDao<NecessaryLibrary, Long> {

    public static final String TABLENAME = "NECESSARY_LIBRARY";

    /**
     * Properties of entity NecessaryLibrary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is read from cursor column offset + n and bound at parameter n + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Library_id = new Property(1, Long.class, "library_id", false, "LIBRARY_ID");
        public final static Property NecessaryGroupId = new Property(2, Long.class, "necessaryGroupId", false, "NECESSARY_GROUP_ID");
        public final static Property OrderNumber = new Property(3, Integer.class, "orderNumber", false, "ORDER_NUMBER");
    };

    /**
     * Null when built with the single-argument constructor, and attached entities then throw on
     * their first relationship load.
     */
    private DaoSession daoSession;


    public NecessaryLibraryDao(DaoConfig config) {
        super(config);
    }
    
    public NecessaryLibraryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither LIBRARY_ID nor NECESSARY_GROUP_ID has a REFERENCES clause, so SQLite accepts ids
        // that match no row in the other tables.
        db.execSQL("CREATE TABLE " + constraint + "\"NECESSARY_LIBRARY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LIBRARY_ID\" INTEGER," + // 1: library_id
                "\"NECESSARY_GROUP_ID\" INTEGER," + // 2: necessaryGroupId
                "\"ORDER_NUMBER\" INTEGER);"); // 3: orderNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NECESSARY_LIBRARY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NecessaryLibrary entity) {
        // Without clearing, a value bound earlier on this statement would stay in place where the
        // field is now null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long library_id = entity.getLibrary_id();
        if (library_id != null) {
            stmt.bindLong(2, library_id);
        }
 
        Long necessaryGroupId = entity.getNecessaryGroupId();
        if (necessaryGroupId != null) {
            stmt.bindLong(3, necessaryGroupId);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(4, orderNumber);
        }
    }

    @Override
    protected void attachEntity(NecessaryLibrary entity) {
        // Runs the base attach first, then gives the entity the session; this is what lets
        // getLibrary and getNecessaryGroup load on entities read through this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NecessaryLibrary readEntity(Cursor cursor, int offset) {
        // Only the foreign-key ids are read; the linked Library and NecessaryGroup are loaded
        // later by the entity's getters.
        NecessaryLibrary entity = new NecessaryLibrary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // library_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // necessaryGroupId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // orderNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NecessaryLibrary entity, int offset) {
        // The in-place read also overwrites the foreign keys, so a cached related object whose key
        // no longer matches is reloaded on the next getter call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLibrary_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNecessaryGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrderNumber(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NecessaryLibrary entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NecessaryLibrary entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
