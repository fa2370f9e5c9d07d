/*
 * Entity for a PAY row keyed by a library id, with a nullable Boolean isGooglePurchase. Its lazy
 * getLibrary uses that same id as the foreign key into LIBRARY, caches the loaded Library with the
 * key it was loaded for, and needs a DaoSession before any load.
 */
package ru.brarevel.library.database;

import de.greenrobot.dao.DaoException;

public class Pay {

    private Long libraryId;
    private Boolean isGooglePurchase;

    private transient DaoSession daoSession;

    private Library library;
    private Long library__resolvedKey;


    public Pay() {
    }

    /**
     * Leaves isGooglePurchase null, which PayDao stores as NULL.
     */
    public Pay(Long libraryId) {
        this.libraryId = libraryId;
    }

    public Pay(Long libraryId, Boolean isGooglePurchase) {
        this.libraryId = libraryId;
        this.isGooglePurchase = isGooglePurchase;
    }

    /**
     * Passing null detaches the entity, and the to-one getter then throws.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Boolean getIsGooglePurchase() {
        return isGooglePurchase;
    }

    public void setIsGooglePurchase(Boolean isGooglePurchase) {
        this.isGooglePurchase = isGooglePurchase;
    }

    /** To-one relationship, resolved on first access. */
    public Library getLibrary() {
        Long __key = this.libraryId;
        // Reloads when nothing is cached or libraryId has changed since the last load; with
        // libraryId null the load repeats on every call.
        if (library__resolvedKey == null || !library__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LibraryDao targetDao = daoSession.getLibraryDao();
            Library libraryNew = targetDao.load(__key);
            synchronized (this) {
                library = libraryNew;
            	library__resolvedKey = __key;
            }
        }
        return library;
    }

    public Long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(Long libraryId) {
        this.libraryId = libraryId;
    }
}
