/*
 * Holds one row of the library table as a plain object with nullable fields, plus a lazily loaded
 * link to its Rubric. Once a DaoSession is set through __setDaoSession, getRubric can load the
 * Rubric by rubricId, and delete, update and refresh forward to the session's LibraryDao. Without
 * a session those calls throw DaoException. The cached Rubric is tracked against the key it was
 * loaded for, so changing rubricId triggers a fresh load on the next access.
 */
package ru.brarevel.library.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

public class Library {

    private Long id;
    private String title;
    /**
     * Wrapper types are used rather than primitives, so a field can stay null when no value was
     * set.
     */
    private Boolean isHighlighted;
    private String productId;
    private Integer orderNumber;
    private Long rubricId;
    private Boolean isContinuousPlayback;
    private String description;
    private String signature;
    private Boolean isFavorite;
    private Boolean isTextReady;
    private Boolean isPaid;
    private Integer coverVersion;
    private String priceStr;
    private Boolean isUploaded;
    private String action;

    /**
     * transient keeps the session and DAO out of Java serialization, so a deserialized Library is
     * detached until a session is set again.
     */
    private transient DaoSession daoSession;

    private transient LibraryDao myDao;

    private Rubric rubric;
    /**
     * The rubricId that rubric was last loaded or set for; getRubric compares it with rubricId to
     * decide whether to reload.
     */
    private Long rubric__resolvedKey;


    public Library() {
    }

    public Library(Long id) {
        this.id = id;
    }

    /**
     * Fills every column field but leaves the session unset, so the object stays detached and
     * rubric stays unresolved until it is attached and read.
     */
    public Library(Long id, String title, Boolean isHighlighted, String productId, Integer orderNumber, Long rubricId, Boolean isContinuousPlayback, String description, String signature, Boolean isFavorite, Boolean isTextReady, Boolean isPaid, Integer coverVersion, String priceStr, Boolean isUploaded, String action) {
        this.id = id;
        this.title = title;
        this.isHighlighted = isHighlighted;
        this.productId = productId;
        this.orderNumber = orderNumber;
        this.rubricId = rubricId;
        this.isContinuousPlayback = isContinuousPlayback;
        this.description = description;
        this.signature = signature;
        this.isFavorite = isFavorite;
        this.isTextReady = isTextReady;
        this.isPaid = isPaid;
        this.coverVersion = coverVersion;
        this.priceStr = priceStr;
        this.isUploaded = isUploaded;
        this.action = action;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw, and so does getRubric whenever it needs a load.
        myDao = daoSession != null ? daoSession.getLibraryDao() : null;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getCoverVersion() {
        return coverVersion;
    }

    public void setCoverVersion(Integer coverVersion) {
        this.coverVersion = coverVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsContinuousPlayback() {
        return isContinuousPlayback;
    }

    public void setIsContinuousPlayback(Boolean isContinuousPlayback) {
        this.isContinuousPlayback = isContinuousPlayback;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsHighlighted() {
        return isHighlighted;
    }

    public void setIsHighlighted(Boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    public Boolean getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(Boolean isPaid) {
        this.isPaid = isPaid;
    }

    public Boolean getIsTextReady() {
        return isTextReady;
    }

    public void setIsTextReady(Boolean isTextReady) {
        this.isTextReady = isTextReady;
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

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** To-one relationship, resolved on first access. */
    public Rubric getRubric() {
        Long __key = this.rubricId;
        // Example: with rubricId 5 and nothing resolved, this loads Rubric 5 and records 5; a
        // later setRubricId(7) makes 5 differ from 7, so the next call loads again. A null
        // rubricId leaves the resolved key null, so every call takes this path.
        if (rubric__resolvedKey == null || !rubric__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RubricDao targetDao = daoSession.getRubricDao();
            // The load runs outside the lock; only the paired writes below are synchronized, so
            // rubric and its key change together.
            Rubric rubricNew = targetDao.load(__key);
            synchronized (this) {
                rubric = rubricNew;
            	rubric__resolvedKey = __key;
            }
        }
        return rubric;
    }

    public void setRubric(Rubric rubric) {
        synchronized (this) {
            this.rubric = rubric;
            // Keeps the foreign key in step with the object and marks it resolved, so getRubric
            // returns this instance without a load; passing null clears both.
            rubricId = rubric == null ? null : rubric.getId();
            rubric__resolvedKey = rubricId;
        }
    }

    public Long getRubricId() {
        return rubricId;
    }

    /**
     * Does not touch the cached rubric; getRubric notices the key mismatch on its next call and
     * reloads.
     */
    public void setRubricId(Long rubricId) {
        this.rubricId = rubricId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so this fails on an entity that was built
        // with new and never attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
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
