/*
 * Maps Prayer objects to the 18-column PRAYER table through greenDAO's AbstractDao. Properties
 * gives each field a column index, and that index is also the column position in createTable, the
 * bind position minus one in bindValues, and the cursor offset in readEntity, so all four must
 * change together. Booleans are stored as INTEGER 0 or 1 and restored by testing for non-zero. A
 * null field is written as SQL NULL, and a NULL column is read back as null. When the DAO was
 * built with a session, attachEntity gives each loaded or inserted Prayer that session, which
 * enables its lazy Library lookup and its update and refresh methods.
 */
package ru.brarevel.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRAYER".
*/
public class PrayerDao extends AbstractDao<Prayer, Long> {

    public static final String TABLENAME = "PRAYER";

    /**
     * Properties of entity Prayer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id passes true as the primary-key flag. Each first argument is the column index
         * that bindValues and readEntity rely on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property OrderNumber = new Property(2, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property LibraryId = new Property(3, Long.class, "libraryId", false, "LIBRARY_ID");
        public final static Property IsHighlighted = new Property(4, Boolean.class, "isHighlighted", false, "IS_HIGHLIGHTED");
        public final static Property IsDownloaded = new Property(5, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property DownloadType = new Property(6, Integer.class, "downloadType", false, "DOWNLOAD_TYPE");
        public final static Property AudioPosition = new Property(7, Double.class, "audioPosition", false, "AUDIO_POSITION");
        public final static Property AudioDuration = new Property(8, Integer.class, "audioDuration", false, "AUDIO_DURATION");
        public final static Property AudioSize = new Property(9, Long.class, "audioSize", false, "AUDIO_SIZE");
        public final static Property AudioDownloadedSize = new Property(10, Long.class, "audioDownloadedSize", false, "AUDIO_DOWNLOADED_SIZE");
        public final static Property TextSize = new Property(11, Long.class, "textSize", false, "TEXT_SIZE");
        public final static Property IsFree = new Property(12, Boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsDynamicContent = new Property(13, Boolean.class, "isDynamicContent", false, "IS_DYNAMIC_CONTENT");
        public final static Property ServerAudioVersion = new Property(14, Integer.class, "serverAudioVersion", false, "SERVER_AUDIO_VERSION");
        public final static Property LocalAudioVersion = new Property(15, Integer.class, "localAudioVersion", false, "LOCAL_AUDIO_VERSION");
        public final static Property ServerTextVersion = new Property(16, Integer.class, "serverTextVersion", false, "SERVER_TEXT_VERSION");
        public final static Property LocalTextVersion = new Property(17, Integer.class, "localTextVersion", false, "LOCAL_TEXT_VERSION");
    };

    /**
     * Kept so attachEntity can hand it to entities. It stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Without a session, attachEntity passes null, and entities from this DAO throw on getLibrary,
     * update and refresh.
     */
    public PrayerDao(DaoConfig config) {
        super(config);
    }
    
    public PrayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement succeeds on a database that already has the table,
        // and leaves that table as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, so SQLite makes it the rowid and fills a null id on
        // insert. No column is NOT NULL, so every field may be stored as NULL. The trailing
        // comments give the column index that each line must keep.
        db.execSQL("CREATE TABLE " + constraint + "\"PRAYER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ORDER_NUMBER\" INTEGER," + // 2: orderNumber
                "\"LIBRARY_ID\" INTEGER," + // 3: libraryId
                "\"IS_HIGHLIGHTED\" INTEGER," + // 4: isHighlighted
                "\"IS_DOWNLOADED\" INTEGER," + // 5: isDownloaded
                "\"DOWNLOAD_TYPE\" INTEGER," + // 6: downloadType
                "\"AUDIO_POSITION\" REAL," + // 7: audioPosition
                "\"AUDIO_DURATION\" INTEGER," + // 8: audioDuration
                "\"AUDIO_SIZE\" INTEGER," + // 9: audioSize
                "\"AUDIO_DOWNLOADED_SIZE\" INTEGER," + // 10: audioDownloadedSize
                "\"TEXT_SIZE\" INTEGER," + // 11: textSize
                "\"IS_FREE\" INTEGER," + // 12: isFree
                "\"IS_DYNAMIC_CONTENT\" INTEGER," + // 13: isDynamicContent
                "\"SERVER_AUDIO_VERSION\" INTEGER," + // 14: serverAudioVersion
                "\"LOCAL_AUDIO_VERSION\" INTEGER," + // 15: localAudioVersion
                "\"SERVER_TEXT_VERSION\" INTEGER," + // 16: serverTextVersion
                "\"LOCAL_TEXT_VERSION\" INTEGER);"); // 17: localTextVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRAYER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Prayer entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Clearing first makes a skipped field go in as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind positions start at 1, so property index i binds at i + 1. For example,
            // id (index 0) binds at 1 and title (index 1) binds at 2.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            // The Integer is unboxed and widened to long, because SQLite stores all integer types
            // the same way.
            stmt.bindLong(3, orderNumber);
        }
 
        Long libraryId = entity.getLibraryId();
        if (libraryId != null) {
            stmt.bindLong(4, libraryId);
        }
 
        Boolean isHighlighted = entity.getIsHighlighted();
        if (isHighlighted != null) {
            // true is stored as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(5, isHighlighted ? 1L: 0L);
        }
 
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(6, isDownloaded ? 1L: 0L);
        }
 
        Integer downloadType = entity.getDownloadType();
        if (downloadType != null) {
            stmt.bindLong(7, downloadType);
        }
 
        Double audioPosition = entity.getAudioPosition();
        if (audioPosition != null) {
            // audioPosition is the only REAL column, so it alone is bound as a double.
            stmt.bindDouble(8, audioPosition);
        }
 
        Integer audioDuration = entity.getAudioDuration();
        if (audioDuration != null) {
            stmt.bindLong(9, audioDuration);
        }
 
        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindLong(10, audioSize);
        }
 
        Long audioDownloadedSize = entity.getAudioDownloadedSize();
        if (audioDownloadedSize != null) {
            stmt.bindLong(11, audioDownloadedSize);
        }
 
        Long textSize = entity.getTextSize();
        if (textSize != null) {
            stmt.bindLong(12, textSize);
        }
 
        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(13, isFree ? 1L: 0L);
        }
 
        Boolean isDynamicContent = entity.getIsDynamicContent();
        if (isDynamicContent != null) {
            stmt.bindLong(14, isDynamicContent ? 1L: 0L);
        }
 
        Integer serverAudioVersion = entity.getServerAudioVersion();
        if (serverAudioVersion != null) {
            stmt.bindLong(15, serverAudioVersion);
        }
 
        Integer localAudioVersion = entity.getLocalAudioVersion();
        if (localAudioVersion != null) {
            stmt.bindLong(16, localAudioVersion);
        }
 
        Integer serverTextVersion = entity.getServerTextVersion();
        if (serverTextVersion != null) {
            stmt.bindLong(17, serverTextVersion);
        }
 
        Integer localTextVersion = entity.getLocalTextVersion();
        if (localTextVersion != null) {
            // Position 18 is the last of the 18 columns, matching localTextVersion at index 17.
            stmt.bindLong(18, localTextVersion);
        }
    }

    @Override
    protected void attachEntity(Prayer entity) {
        // Runs the base attach step first, then gives the entity this DAO's session, which may be
        // null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, and ID is the first of
        // them. A NULL ID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Prayer readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL column becomes null
        // rather than a number. The arguments follow constructor order, using offset + 0 to offset
        // + 17.
        Prayer entity = new Prayer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // orderNumber
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // libraryId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isHighlighted
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isDownloaded
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // downloadType
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // audioPosition
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // audioDuration
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // audioSize
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // audioDownloadedSize
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // textSize
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isFree
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isDynamicContent
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // serverAudioVersion
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // localAudioVersion
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // serverTextVersion
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // localTextVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Prayer entity, int offset) {
        // Overwrites every field of an existing instance, id included, from the same column
        // offsets as the constructing variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrderNumber(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLibraryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsHighlighted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsDownloaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDownloadType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAudioPosition(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setAudioDuration(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAudioSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setAudioDownloadedSize(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTextSize(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIsFree(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsDynamicContent(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setServerAudioVersion(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLocalAudioVersion(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setServerTextVersion(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setLocalTextVersion(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Prayer entity, long rowId) {
        // Writes the generated row id back into the entity. Because ID is the rowid alias, the two
        // are the same number, for example 42 after inserting a Prayer whose id was null.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Prayer entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh on Prayer entities.
        return true;
    }
    
}
