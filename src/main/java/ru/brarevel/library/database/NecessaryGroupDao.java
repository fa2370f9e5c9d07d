/*
 * Maps NecessaryGroup entities to the three-column NECESSARY_GROUP table for the greenDAO base
 * class. bindValues writes id, title and order number into statement parameters 1 to 3, and
 * readKey and both readEntity forms read them back from cursor columns offset to offset + 2. Nulls
 * pass through as SQL NULL in both directions, and an insert copies the new row id into the
 * entity. It keeps no session and does not override attachEntity, so its entities are given no
 * session.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NECESSARY_GROUP".
*/
public class NecessaryGroupDao extends AbstractDao<NecessaryGroup, Long> {

    public static final String TABLENAME = "NECESSARY_GROUP";

    /**
     * Properties of entity NecessaryGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 here are the numbers readEntity adds to the cursor offset, and one more
         * than each is the parameter index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property OrderNumber = new Property(2, Integer.class, "orderNumber", false, "ORDER_NUMBER");
    };


    public NecessaryGroupDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class and is not kept here, since NecessaryGroup has no
     * relations to resolve.
     */
    public NecessaryGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert with a NULL id gets a
        // generated one.
        db.execSQL("CREATE TABLE " + constraint + "\"NECESSARY_GROUP\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ORDER_NUMBER\" INTEGER);"); // 2: orderNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NECESSARY_GROUP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NecessaryGroup entity) {
        // Clearing first turns each null field below into NULL, since no earlier value stays
        // bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            // The Integer order number is widened to long for binding.
            stmt.bindLong(3, orderNumber);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NecessaryGroup readEntity(Cursor cursor, int offset) {
        // Example: a row (5, NULL, 3) read at offset 0 gives id 5, a null title and orderNumber 3.
        NecessaryGroup entity = new NecessaryGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // orderNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NecessaryGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrderNumber(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NecessaryGroup entity, long rowId) {
        // Because ID is the rowid, the returned rowId equals the new row's ID and becomes the
        // entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NecessaryGroup entity) {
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
