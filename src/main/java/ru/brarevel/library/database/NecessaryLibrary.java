/*
 * Entity for a NECESSARY_LIBRARY row that links a Library and a NecessaryGroup through two
 * nullable foreign keys, plus an order number. Each to-one getter loads its target through the
 * DaoSession and caches it together with the key it was loaded for, reloading only when the
 * foreign key no longer matches that key. The DAO must set the session on attach before any load
 * can run.
 */
package ru.brarevel.library.database;

import de.greenrobot.dao.DaoException;

public class NecessaryLibrary {

    private Long id;
    private Long library_id;
    private Long necessaryGroupId;
    private Integer orderNumber;

    /**
     * Marked transient, so Java serialization skips it.
     */
    private transient DaoSession daoSession;

    private Library library;
    /**
     * The library_id value that library was loaded for; null means nothing is cached yet.
     */
    private Long library__resolvedKey;

    private NecessaryGroup necessaryGroup;
    private Long necessaryGroup__resolvedKey;


    public NecessaryLibrary() {
    }

    public NecessaryLibrary(Long id, Long library_id, Long necessaryGroupId, Integer orderNumber) {
        this.id = id;
        this.library_id = library_id;
        this.necessaryGroupId = necessaryGroupId;
        this.orderNumber = orderNumber;
    }

    /**
     * Passing null detaches the entity, and the to-one getter then throws.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** To-one relationship, resolved on first access. */
    public Library getLibrary() {
        Long __key = this.library_id;
        // A null library_id keeps the resolved key null, so every call repeats the load; a cached
        // value is returned even without a session, and only a load that is actually needed throws
        // when detached.
        if (library__resolvedKey == null || !library__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LibraryDao targetDao = daoSession.getLibraryDao();
            Library libraryNew = targetDao.load(__key);
            // The load runs outside the lock; the cached object and its key are then written
            // together under the same lock that setNecessaryGroup takes.
            synchronized (this) {
                library = libraryNew;
            	library__resolvedKey = __key;
            }
        }
        return library;
    }

    public Long getLibrary_id() {
        return library_id;
    }

    public void setLibrary_id(Long library_id) {
        this.library_id = library_id;
    }

    /** To-one relationship, resolved on first access. */
    public NecessaryGroup getNecessaryGroup() {
        Long __key = this.necessaryGroupId;
        if (necessaryGroup__resolvedKey == null || !necessaryGroup__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NecessaryGroupDao targetDao = daoSession.getNecessaryGroupDao();
            NecessaryGroup necessaryGroupNew = targetDao.load(__key);
            synchronized (this) {
                necessaryGroup = necessaryGroupNew;
            	necessaryGroup__resolvedKey = __key;
            }
        }
        return necessaryGroup;
    }

    public void setNecessaryGroup(NecessaryGroup necessaryGroup) {
        synchronized (this) {
            this.necessaryGroup = necessaryGroup;
            // Example: a group with id 7 sets necessaryGroupId and the resolved key to 7, so the
            // next getNecessaryGroup returns it without a load; a group with a null id leaves both
            // null, so the next call loads again.
            necessaryGroupId = necessaryGroup == null ? null : necessaryGroup.getId();
            necessaryGroup__resolvedKey = necessaryGroupId;
        }
    }

    public Long getNecessaryGroupId() {
        return necessaryGroupId;
    }

    public void setNecessaryGroupId(Long necessaryGroupId) {
        // Changing only the key makes the next getNecessaryGroup see a mismatch and load the new
        // target.
        this.necessaryGroupId = necessaryGroupId;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }
}
