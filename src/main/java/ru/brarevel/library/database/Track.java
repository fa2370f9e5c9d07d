/*
 * Holds one Track record: the linked prayer id, an audio position, an order number, an action
 * string and an upload flag. Once __setDaoSession has received a session, getPrayer lazily loads
 * the linked Prayer through PrayerDao and caches it under the prayerId it was loaded for, in the
 * same way Prayer resolves its Library. update and refresh go through the session's TrackDao and
 * throw DaoException while the entity is detached.
 */
package ru.brarevel.library.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

public class Track {

    private Long id;
    private Long prayerId;
    private Double audioPosition;
    private Integer orderNumber;
    private String action;
    private Boolean isUploaded;

    /**
     * Transient, so Java serialization leaves it out and a deserialized Track is detached.
     */
    private transient DaoSession daoSession;

    private transient TrackDao myDao;

    private Prayer prayer;
    /**
     * The prayerId that the cached prayer belongs to. A null value means nothing is cached.
     */
    private Long prayer__resolvedKey;


    public Track() {
    }

    public Track(Long id, Long prayerId, Double audioPosition, Integer orderNumber, String action, Boolean isUploaded) {
        this.id = id;
        this.prayerId = prayerId;
        this.audioPosition = audioPosition;
        this.orderNumber = orderNumber;
        this.action = action;
        this.isUploaded = isUploaded;
    }

    /**
     * Passing null detaches the entity, and update and refresh then throw.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Sets the session and its TrackDao together, so update, refresh and getPrayer agree on
        // whether the entity is attached.
        myDao = daoSession != null ? daoSession.getTrackDao() : null;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Double getAudioPosition() {
        return audioPosition;
    }

    public void setAudioPosition(Double audioPosition) {
        this.audioPosition = audioPosition;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(Boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    /** To-one relationship, resolved on first access. */
    public Prayer getPrayer() {
        Long __key = this.prayerId;
        // Reloads when nothing is cached or when prayerId changed, for example after setPrayerId.
        // A null prayerId never matches the cache, so each call goes to the load and needs a
        // session.
        if (prayer__resolvedKey == null || !prayer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PrayerDao targetDao = daoSession.getPrayerDao();
            // The load runs outside the lock, so concurrent callers may both load; the last
            // assignment wins.
            Prayer prayerNew = targetDao.load(__key);
            synchronized (this) {
                prayer = prayerNew;
            	prayer__resolvedKey = __key;
            }
        }
        return prayer;
    }

    public void setPrayer(Prayer prayer) {
        synchronized (this) {
            this.prayer = prayer;
            // If the given Prayer has no id yet, prayerId becomes null, and the next getPrayer
            // drops this object and reloads.
            prayerId = prayer == null ? null : prayer.getId();
            prayer__resolvedKey = prayerId;
        }
    }

    public Long getPrayerId() {
        return prayerId;
    }

    public void setPrayerId(Long prayerId) {
        this.prayerId = prayerId;
    }


    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // myDao is set only by __setDaoSession with a non-null session.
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
