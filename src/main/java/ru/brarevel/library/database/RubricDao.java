/*
 * Maps Rubric objects to the nine-column RUBRIC table through greenDAO's AbstractDao. The column
 * index of each Properties entry is also its position in createTable, its bind position minus one
 * in bindValues, and its cursor offset in readEntity, so all four must change together. Booleans
 * go in as INTEGER 0 or 1 and come back as true for any non-zero value. A null field becomes SQL
 * NULL, and a NULL column becomes null. This DAO keeps no session of its own and does not override
 * attachEntity, which matches Rubric having no session field or relation.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "RUBRIC".
*/
public class RubricDao extends AbstractDao<Rubric, Long> {

    public static final String TABLENAME = "RUBRIC";

    /**
     * Properties of entity Rubric.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id passes true as the primary-key flag. The first arguments run from 0 to 8 and
         * must stay in step with the table and the read and bind code.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property IsHighlighted = new Property(2, Boolean.class, "isHighlighted", false, "IS_HIGHLIGHTED");
        public final static Property OrderNumber = new Property(3, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property CoverVersion = new Property(4, Integer.class, "coverVersion", false, "COVER_VERSION");
        public final static Property BackgroundColor = new Property(5, Integer.class, "backgroundColor", false, "BACKGROUND_COLOR");
        public final static Property TextColor = new Property(6, Integer.class, "textColor", false, "TEXT_COLOR");
        public final static Property SubTextColor = new Property(7, Integer.class, "subTextColor", false, "SUB_TEXT_COLOR");
        public final static Property BuyAll = new Property(8, Boolean.class, "buyAll", false, "BUY_ALL");
    };


    public RubricDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class. Nothing here stores it or hands it to entities.
     */
    public RubricDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so SQLite makes it the rowid and assigns it on insert when it
        // is null. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RUBRIC\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"IS_HIGHLIGHTED\" INTEGER," + // 2: isHighlighted
                "\"ORDER_NUMBER\" INTEGER," + // 3: orderNumber
                "\"COVER_VERSION\" INTEGER," + // 4: coverVersion
                "\"BACKGROUND_COLOR\" INTEGER," + // 5: backgroundColor
                "\"TEXT_COLOR\" INTEGER," + // 6: textColor
                "\"SUB_TEXT_COLOR\" INTEGER," + // 7: subTextColor
                "\"BUY_ALL\" INTEGER);"); // 8: buyAll
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUBRIC\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Rubric entity) {
        // Clears the previous bindings because null fields are skipped below. Without clearing, a
        // reused statement would keep the last entity's values in those positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are the property index plus one, so id (index 0) binds at 1 and
            // buyAll (index 8) binds at 9.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Boolean isHighlighted = entity.getIsHighlighted();
        if (isHighlighted != null) {
            stmt.bindLong(3, isHighlighted ? 1L: 0L);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(4, orderNumber);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(5, coverVersion);
        }
 
        Integer backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            // The colour Integer is widened to long for binding, and readEntity reads it back with
            // getInt.
            stmt.bindLong(6, backgroundColor);
        }
 
        Integer textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindLong(7, textColor);
        }
 
        Integer subTextColor = entity.getSubTextColor();
        if (subTextColor != null) {
            stmt.bindLong(8, subTextColor);
        }
 
        Boolean buyAll = entity.getBuyAll();
        if (buyAll != null) {
            // Stored as 1 for true and 0 for false.
            stmt.bindLong(9, buyAll ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads ID from the first column of this table's block in the cursor, which starts at
        // offset. A NULL ID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Rubric readEntity(Cursor cursor, int offset) {
        // Tests each column for NULL before reading it and passes the values in constructor order,
        // using offset + 0 to offset + 8.
        Rubric entity = new Rubric( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isHighlighted
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // orderNumber
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // coverVersion
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // backgroundColor
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // textColor
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // subTextColor
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // buyAll
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Rubric entity, int offset) {
        // Fills an existing instance in place with the same mapping as the constructing variant,
        // overwriting id as well.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsHighlighted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setOrderNumber(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCoverVersion(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBackgroundColor(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTextColor(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSubTextColor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBuyAll(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Rubric entity, long rowId) {
        // Puts the generated row id into the entity. It equals ID because ID is the rowid alias.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Rubric entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh on Rubric entities.
        return true;
    }
    
}
