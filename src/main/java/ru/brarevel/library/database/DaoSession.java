/*
 * Holds one DAO for each of the seven entity types, all bound to one database and one
 * identity-scope choice. The constructor copies each shared DaoConfig from DaoMaster, gives the
 * copy its own identity scope, builds the DAO on it and registers that DAO under its entity class.
 * After that, the getters return those fixed instances and clear empties their caches.
 */
package ru.brarevel.library.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;

import java.util.Map;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so the identity scope set on them is not shared with other sessions made
     * from the same DaoMaster.
     */
    private final DaoConfig rubricDaoConfig;
    private final DaoConfig libraryDaoConfig;
    private final DaoConfig necessaryGroupDaoConfig;
    private final DaoConfig necessaryLibraryDaoConfig;
    private final DaoConfig prayerDaoConfig;
    private final DaoConfig trackDaoConfig;
    private final DaoConfig payDaoConfig;

    private final RubricDao rubricDao;
    private final LibraryDao libraryDao;
    private final NecessaryGroupDao necessaryGroupDao;
    private final NecessaryLibraryDao necessaryLibraryDao;
    private final PrayerDao prayerDao;
    private final TrackDao trackDao;
    private final PayDao payDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // clone leaves DaoMaster's map untouched; if a DAO class was never registered, get returns
        // null and clone throws NullPointerException, so this list must match DaoMaster's
        // constructor.
        rubricDaoConfig = daoConfigMap.get(RubricDao.class).clone();
        // With IdentityScopeType.Session, an entity loaded twice by the same key within this
        // session comes back as the same object.
        rubricDaoConfig.initIdentityScope(type);

        libraryDaoConfig = daoConfigMap.get(LibraryDao.class).clone();
        libraryDaoConfig.initIdentityScope(type);

        necessaryGroupDaoConfig = daoConfigMap.get(NecessaryGroupDao.class).clone();
        necessaryGroupDaoConfig.initIdentityScope(type);

        necessaryLibraryDaoConfig = daoConfigMap.get(NecessaryLibraryDao.class).clone();
        necessaryLibraryDaoConfig.initIdentityScope(type);

        prayerDaoConfig = daoConfigMap.get(PrayerDao.class).clone();
        prayerDaoConfig.initIdentityScope(type);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(type);

        payDaoConfig = daoConfigMap.get(PayDao.class).clone();
        payDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, and each DAO receives this
        // session, which it can hand to the entities it attaches.
        rubricDao = new RubricDao(rubricDaoConfig, this);
        libraryDao = new LibraryDao(libraryDaoConfig, this);
        necessaryGroupDao = new NecessaryGroupDao(necessaryGroupDaoConfig, this);
        necessaryLibraryDao = new NecessaryLibraryDao(necessaryLibraryDaoConfig, this);
        prayerDao = new PrayerDao(prayerDaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);
        payDao = new PayDao(payDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic calls that take an entity
        // can find the right DAO from the entity's class.
        registerDao(Rubric.class, rubricDao);
        registerDao(Library.class, libraryDao);
        registerDao(NecessaryGroup.class, necessaryGroupDao);
        registerDao(NecessaryLibrary.class, necessaryLibraryDao);
        registerDao(Prayer.class, prayerDao);
        registerDao(Track.class, trackDao);
        registerDao(Pay.class, payDao);
    }
    
    /**
     * Drops every cached entity in the seven identity scopes without touching the database, so
     * later loads produce new instances.
     */
    public void clear() {
        rubricDaoConfig.getIdentityScope().clear();
        libraryDaoConfig.getIdentityScope().clear();
        necessaryGroupDaoConfig.getIdentityScope().clear();
        necessaryLibraryDaoConfig.getIdentityScope().clear();
        prayerDaoConfig.getIdentityScope().clear();
        trackDaoConfig.getIdentityScope().clear();
        payDaoConfig.getIdentityScope().clear();
    }

    public RubricDao getRubricDao() {
        return rubricDao;
    }

    public LibraryDao getLibraryDao() {
        return libraryDao;
    }

    public NecessaryGroupDao getNecessaryGroupDao() {
        return necessaryGroupDao;
    }

    public NecessaryLibraryDao getNecessaryLibraryDao() {
        return necessaryLibraryDao;
    }

    public PrayerDao getPrayerDao() {
        return prayerDao;
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

    public PayDao getPayDao() {
        return payDao;
    }

}
