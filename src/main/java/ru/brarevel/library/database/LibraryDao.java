/*
 * Maps Library entities to rows of the LIBRARY table for the greenDAO base class, which calls
 * these overrides to write and read rows. Writing goes through bindValues, which puts each
 * non-null field into a statement parameter. Reading goes through readKey and the two readEntity
 * forms, which take each column at the cursor offset plus the property's ordinal. Booleans are
 * stored as INTEGER 1 or 0, and null wrappers become SQL NULL and come back as null. After an
 * insert the new row id is copied into the entity, and each entity the base class attaches is
 * handed this DAO's session.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LIBRARY".
*/
public class LibraryDao extends AbstractDao<Library, Long> {

    /**
     * Table name used by the greenDAO base class; it has to stay equal to the quoted name that
     * createTable and dropTable spell out again.
     */
    public static final String TABLENAME = "LIBRARY";

    /**
     * Properties of entity Library.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the ordinal that readEntity adds to the cursor offset,
         * and bindValues uses the ordinal plus one as the parameter index; true marks ID as the
         * primary key that readKey and getKey return.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property IsHighlighted = new Property(2, Boolean.class, "isHighlighted", false, "IS_HIGHLIGHTED");
        public final static Property ProductId = new Property(3, String.class, "productId", false, "PRODUCT_ID");
        public final static Property OrderNumber = new Property(4, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property RubricId = new Property(5, Long.class, "rubricId", false, "RUBRIC_ID");
        public final static Property IsContinuousPlayback = new Property(6, Boolean.class, "isContinuousPlayback", false, "IS_CONTINUOUS_PLAYBACK");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Signature = new Property(8, String.class, "signature", false, "SIGNATURE");
        /**
         * Example of the ordinal rule: IsFavorite has ordinal 9, so it is bound at parameter 10
         * and read from cursor column offset + 9.
         */
        public final static Property IsFavorite = new Property(9, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsTextReady = new Property(10, Boolean.class, "isTextReady", false, "IS_TEXT_READY");
        public final static Property IsPaid = new Property(11, Boolean.class, "isPaid", false, "IS_PAID");
        public final static Property CoverVersion = new Property(12, Integer.class, "coverVersion", false, "COVER_VERSION");
        public final static Property PriceStr = new Property(13, String.class, "priceStr", false, "PRICE_STR");
        public final static Property IsUploaded = new Property(14, Boolean.class, "isUploaded", false, "IS_UPLOADED");
        /**
         * Action has the last ordinal, 15, so a Library row spans 16 cursor columns starting at
         * the offset.
         */
        public final static Property Action = new Property(15, String.class, "action", false, "ACTION");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public LibraryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because attachEntity hands it to each entity.
     */
    public LibraryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "LIBRARY" (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so an insert
        // with no bound id gets a generated one; every boolean field is held in an INTEGER column.
        db.execSQL("CREATE TABLE " + constraint + "\"LIBRARY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"IS_HIGHLIGHTED\" INTEGER," + // 2: isHighlighted
                "\"PRODUCT_ID\" TEXT," + // 3: productId
                "\"ORDER_NUMBER\" INTEGER," + // 4: orderNumber
                "\"RUBRIC_ID\" INTEGER," + // 5: rubricId
                "\"IS_CONTINUOUS_PLAYBACK\" INTEGER," + // 6: isContinuousPlayback
                "\"DESCRIPTION\" TEXT," + // 7: description
                "\"SIGNATURE\" TEXT," + // 8: signature
                "\"IS_FAVORITE\" INTEGER," + // 9: isFavorite
                "\"IS_TEXT_READY\" INTEGER," + // 10: isTextReady
                "\"IS_PAID\" INTEGER," + // 11: isPaid
                "\"COVER_VERSION\" INTEGER," + // 12: coverVersion
                "\"PRICE_STR\" TEXT," + // 13: priceStr
                "\"IS_UPLOADED\" INTEGER," + // 14: isUploaded
                "\"ACTION\" TEXT);"); // 15: action
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is skipped; with false, dropping a table that does
        // not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIBRARY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Library entity) {
        // Unbound parameters are NULL, so clearing first makes each null field below go in as NULL
        // rather than keep a value bound earlier on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets SQLite assign the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Boolean isHighlighted = entity.getIsHighlighted();
        if (isHighlighted != null) {
            // True is stored as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(3, isHighlighted ? 1L: 0L);
        }
 
        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(4, productId);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            // The Integer is widened to long, since SQLiteStatement binds every integer as a long.
            stmt.bindLong(5, orderNumber);
        }
 
        Long rubricId = entity.getRubricId();
        if (rubricId != null) {
            stmt.bindLong(6, rubricId);
        }
 
        Boolean isContinuousPlayback = entity.getIsContinuousPlayback();
        if (isContinuousPlayback != null) {
            stmt.bindLong(7, isContinuousPlayback ? 1L: 0L);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(9, signature);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(10, isFavorite ? 1L: 0L);
        }
 
        Boolean isTextReady = entity.getIsTextReady();
        if (isTextReady != null) {
            stmt.bindLong(11, isTextReady ? 1L: 0L);
        }
 
        Boolean isPaid = entity.getIsPaid();
        if (isPaid != null) {
            stmt.bindLong(12, isPaid ? 1L: 0L);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(13, coverVersion);
        }
 
        String priceStr = entity.getPriceStr();
        if (priceStr != null) {
            stmt.bindString(14, priceStr);
        }
 
        Boolean isUploaded = entity.getIsUploaded();
        if (isUploaded != null) {
            stmt.bindLong(15, isUploaded ? 1L: 0L);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(16, action);
        }
    }

    /**
     * Runs the base attach first, then gives the entity the session held in daoSession, which is
     * null for a DAO built without one.
     */
    @Override
    protected void attachEntity(Library entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ID column at the offset itself; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Library readEntity(Cursor cursor, int offset) {
        // Builds a new Library from one row, with column offset + n feeding constructor argument n
        // in Properties order; each NULL column becomes a null field, and a boolean column reads
        // true whenever its stored number is not 0, so a stored 2 would also read true.
        Library entity = new Library( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isHighlighted
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // productId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // orderNumber
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // rubricId
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isContinuousPlayback
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // signature
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isFavorite
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isTextReady
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isPaid
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // coverVersion
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // priceStr
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isUploaded
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // action
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Library entity, int offset) {
        // Overwrites each field of an existing instance from the row with the same column mapping
        // as the constructor form, so NULL columns also clear fields that were set before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsHighlighted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setProductId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrderNumber(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRubricId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsContinuousPlayback(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSignature(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsFavorite(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsTextReady(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsPaid(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setCoverVersion(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPriceStr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsUploaded(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setAction(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Library entity, long rowId) {
        // rowId is what SQLite returned for the insert; because ID is the rowid it equals the new
        // row's ID, and storing it here means getKey returns it from now on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Library entity) {
        // A null entity gives a null key rather than an exception; an entity not yet inserted
        // without an id also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to the base DAO that Library instances may be written to, which matches
        // updateKeyAfterInsert and the in-place readEntity changing existing instances.
        return true;
    }
    
}
