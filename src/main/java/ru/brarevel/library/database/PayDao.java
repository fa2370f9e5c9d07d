/*
 * Maps Pay entities to the two-column PAY table for the greenDAO base class. It binds LIBRARY_ID
 * and IS_GOOGLE_PURCHASE as parameters 1 and 2 and reads them from cursor columns offset and
 * offset + 1. LIBRARY_ID is both the primary key and the link to LIBRARY, so there is at most one
 * Pay row per library id. The boolean is stored as 1, 0 or NULL, and attached entities receive
 * this DAO's session for their getLibrary loads.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PAY".
*/
public class PayDao extends AbstractDao<Pay, Long> {

    public static final String TABLENAME = "PAY";

    /**
     * Properties of entity Pay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key flag is on LibraryId, so getKey and readKey return the library id
         * itself.
         */
        public final static Property LibraryId = new Property(0, Long.class, "libraryId", true, "LIBRARY_ID");
        public final static Property IsGooglePurchase = new Property(1, Boolean.class, "isGooglePurchase", false, "IS_GOOGLE_PURCHASE");
    };

    private DaoSession daoSession;


    public PayDao(DaoConfig config) {
        super(config);
    }
    
    public PayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes LIBRARY_ID SQLite's rowid, so a plain insert of a second Pay
        // with the same id violates the key, and a Pay inserted with a NULL id gets a generated
        // number.
        db.execSQL("CREATE TABLE " + constraint + "\"PAY\" (" + //
                "\"LIBRARY_ID\" INTEGER PRIMARY KEY ," + // 0: libraryId
                "\"IS_GOOGLE_PURCHASE\" INTEGER);"); // 1: isGooglePurchase
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Pay entity) {
        stmt.clearBindings();
 
        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(1, libraryId);
        }
 
        Boolean isGooglePurchase = entity.getIsGooglePurchase();
        if (isGooglePurchase != null) {
            // True is stored as 1 and false as 0; null leaves the column NULL.
            stmt.bindLong(2, isGooglePurchase ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Pay entity) {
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
    public Pay readEntity(Cursor cursor, int offset) {
        // Any non-zero stored value reads as true, and a NULL flag stays null.
        Pay entity = new Pay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // libraryId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0 // isGooglePurchase
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Pay entity, int offset) {
        entity.setLibraryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsGooglePurchase(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Pay entity, long rowId) {
        // The row id becomes libraryId; when the Pay was inserted with its library id this is that
        // same number, and a NULL id is replaced by the generated one.
        entity.setLibraryId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Pay entity) {
        if(entity != null) {
            return entity.getLibraryId();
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
