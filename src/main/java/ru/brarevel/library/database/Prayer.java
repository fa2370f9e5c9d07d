/*
 * Holds one row of the PRAYER table as nullable boxed fields: title, order, owning library id,
 * flags, audio position, duration and sizes, text size, and local and server versions for audio
 * and text. PrayerDao fills the fields through the 18-argument constructor or the setters, and
 * reads them back through the getters. After PrayerDao.attachEntity passes in a DaoSession, the
 * entity can lazily load its Library and call update and refresh on itself. Without a session,
 * getLibrary, update and refresh throw DaoException.
 */
package ru.brarevel.library.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

public class Prayer {

    private Long id;
    private String title;
    private Integer orderNumber;
    private Long libraryId;
    private Boolean isHighlighted;
    private Boolean isDownloaded;
    private Integer downloadType;
    private Double audioPosition;
    private Integer audioDuration;
    private Long audioSize;
    private Long audioDownloadedSize;
    private Long textSize;
    private Boolean isFree;
    private Boolean isDynamicContent;
    private Integer serverAudioVersion;
    private Integer localAudioVersion;
    private Integer serverTextVersion;
    private Integer localTextVersion;

    /**
     * Session used to reach LibraryDao for lazy loading; it is transient, so it is left out of
     * Java serialization and a deserialized copy starts detached.
     */
    private transient DaoSession daoSession;

    /**
     * This entity's own DAO, derived from daoSession in __setDaoSession and used only by update
     * and refresh.
     */
    private transient PrayerDao myDao;

    /**
     * Cached Library, valid only while library__resolvedKey equals libraryId.
     */
    private Library library;
    /**
     * The libraryId value that the cached library was loaded for. A null value means nothing is
     * cached.
     */
    private Long library__resolvedKey;


    public Prayer() {
    }

    public Prayer(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column indexes 0 to 17 that PrayerDao.readEntity reads, so a
     * reorder here must be mirrored there.
     */
    public Prayer(Long id, String title, Integer orderNumber, Long libraryId, Boolean isHighlighted, Boolean isDownloaded, Integer downloadType, Double audioPosition, Integer audioDuration, Long audioSize, Long audioDownloadedSize, Long textSize, Boolean isFree, Boolean isDynamicContent, Integer serverAudioVersion, Integer localAudioVersion, Integer serverTextVersion, Integer localTextVersion) {
        this.id = id;
        this.title = title;
        this.orderNumber = orderNumber;
        this.libraryId = libraryId;
        this.isHighlighted = isHighlighted;
        this.isDownloaded = isDownloaded;
        this.downloadType = downloadType;
        this.audioPosition = audioPosition;
        this.audioDuration = audioDuration;
        this.audioSize = audioSize;
        this.audioDownloadedSize = audioDownloadedSize;
        this.textSize = textSize;
        this.isFree = isFree;
        this.isDynamicContent = isDynamicContent;
        this.serverAudioVersion = serverAudioVersion;
        this.localAudioVersion = localAudioVersion;
        this.serverTextVersion = serverTextVersion;
        this.localTextVersion = localTextVersion;
    }

    /**
     * Passing null detaches the entity, and update and refresh then throw.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Sets both fields together so that update, refresh and getLibrary all see the same
        // attached or detached state.
        myDao = daoSession != null ? daoSession.getPrayerDao() : null;
    }

    public Long getAudioDownloadedSize() {
        return audioDownloadedSize;
    }

    public void setAudioDownloadedSize(Long audioDownloadedSize) {
        this.audioDownloadedSize = audioDownloadedSize;
    }

    public Integer getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(Integer audioDuration) {
        this.audioDuration = audioDuration;
    }

    public Double getAudioPosition() {
        return audioPosition;
    }

    public void setAudioPosition(Double audioPosition) {
        this.audioPosition = audioPosition;
    }

    public Long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(Long audioSize) {
        this.audioSize = audioSize;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(Integer downloadType) {
        this.downloadType = downloadType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public Boolean getIsDynamicContent() {
        return isDynamicContent;
    }

    public void setIsDynamicContent(Boolean isDynamicContent) {
        this.isDynamicContent = isDynamicContent;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getIsHighlighted() {
        return isHighlighted;
    }

    public void setIsHighlighted(Boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    /** To-one relationship, resolved on first access. */
    public Library getLibrary() {
        // Snapshots libraryId so that the check, the load and the cache key all use the same
        // value, even if a setter runs concurrently.
        Long __key = this.libraryId;
        // Reloads when nothing is cached or when libraryId changed since the last load. For
        // example, setLibraryId(7) after a cached load of 5 makes the next call fetch row 7. A
        // null libraryId never matches the cache, so every call takes this path and needs a
        // session.
        if (library__resolvedKey == null || !library__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LibraryDao targetDao = daoSession.getLibraryDao();
            // The load runs outside the lock, so two threads may both load; the last one to enter
            // the block wins.
            Library libraryNew = targetDao.load(__key);
            // Assigns the object and its key under the same lock as setLibrary, so a reader never
            // pairs one library with another library's key.
            synchronized (this) {
                library = libraryNew;
            	library__resolvedKey = __key;
            }
        }
        return library;
    }

    public void setLibrary(Library library) {
        synchronized (this) {
            this.library = library;
            // Copies the key from the object. If that library has no id yet (not inserted),
            // libraryId and the resolved key become null, and the next getLibrary discards this
            // object and reloads.
            libraryId = library == null ? null : library.getId();
            library__resolvedKey = libraryId;
        }
    }

    public Long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(Long libraryId) {
        this.libraryId = libraryId;
    }

    public Integer getLocalAudioVersion() {
        return localAudioVersion;
    }

    public void setLocalAudioVersion(Integer localAudioVersion) {
        this.localAudioVersion = localAudioVersion;
    }

    public Integer getLocalTextVersion() {
        return localTextVersion;
    }

    public void setLocalTextVersion(Integer localTextVersion) {
        this.localTextVersion = localTextVersion;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Integer getServerAudioVersion() {
        return serverAudioVersion;
    }

    public void setServerAudioVersion(Integer serverAudioVersion) {
        this.serverAudioVersion = serverAudioVersion;
    }

    public Integer getServerTextVersion() {
        return serverTextVersion;
    }

    public void setServerTextVersion(Integer serverTextVersion) {
        this.serverTextVersion = serverTextVersion;
    }

    public Long getTextSize() {
        return textSize;
    }

    public void setTextSize(Long textSize) {
        this.textSize = textSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // myDao is non-null only after __setDaoSession received a session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
