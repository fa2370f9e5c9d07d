/*
 * Reads and updates the catalogue of rubrics, libraries, prayers and tracks, recommendation
 * groups, purchases and favourites through DaoHelper, and turns the results into
 * BaseSelectionAdapter rows for the screens. Many queries check
 * AppPreferences.isShowOnlySavedAudio. When it is set, they keep only prayers marked IS_DOWNLOADED
 * = 1, or parents that have such prayers, and they exclude the row with ID -1. The filtered rubric
 * and library lists build a DISTINCT ID query and load each entity through DaoHelper.queryRawList.
 * The single instance is created on the first getInstance call and holds no state.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryDao;
import ru.brarevel.library.database.NecessaryLibrary;
import ru.brarevel.library.database.Pay;
import ru.brarevel.library.database.PayDao;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Rubric;
import ru.brarevel.library.database.Track;
import ru.brarevel.library.database.TrackDao;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.wrappers.AppPreferences;

import app.selection.BaseSelectionAdapter;
import search.LibrarySearchItem;
import search.PrayerSearchItem;
import search.SearchHeaderItem;
import necessary.NecessaryGroupItem;
import necessary.NecessaryLibraryItem;
import necessary.NecessaryTitleItem;
import purchases.PayHeaderItem;
import rubrics.RubricItem;
import library.LibraryDescriptionItem;
import library.LibraryItem;
import ui.prayer.LibraryControlItem;
import ui.prayer.PrayerItem;
import favorite.FavoriteHeaderItem;
import favorite.FavoriteLibraryItem;
import favorite.FavoritePrayerChildItem;

public class LibraryRepository {

    private static LibraryRepository instance;

    public static LibraryRepository getInstance() {
        if (instance == null) instance = new LibraryRepository();
        return instance;
    }

    public List<Prayer> findAllPrayers() {

        // Joins each prayer (T) to its library and rubric so the caller can order by rubric, then
        // library, then prayer order_number. The trailing space lets the ORDER BY that is appended
        // be added directly.
        String whereSql = AppPreferences.isShowOnlySavedAudio() ?
            " INNER JOIN LIBRARY L ON T.LIBRARY_ID = L.ID INNER JOIN RUBRIC R ON R.ID = L.RUBRIC_ID WHERE NOT T.ID = -1 " +
                "AND IS_DOWNLOADED = 1 " : " INNER JOIN LIBRARY L ON T.LIBRARY_ID = L.ID INNER JOIN RUBRIC R ON R.ID = L.RUBRIC_ID WHERE NOT T.ID = -1 ";

        return DaoHelper.queryRaw(Prayer.class,
                whereSql + "ORDER BY R.order_number, L.order_number, T.order_number");
    }

    public List<BaseSelectionAdapter> loadFavoriteItems() {
        List<BaseSelectionAdapter> result = new ArrayList<>();
        // The "action IS NULL" branch is needed because in SQL a NULL ACTION does not satisfy
        // ACTION != 'remove'. Without it, favourites that have no action would be dropped.
        List<Library> favoriteLibraries = DaoHelper.queryRaw(Library.class,
                "WHERE is_favorite = 1 AND (ACTION != 'remove' OR action IS NULL)");
        FavoriteHeaderItem listSectionItem = new FavoriteHeaderItem("Книги");
        for (Library library : favoriteLibraries)
            result.add(new FavoriteLibraryItem(library, listSectionItem));
        // Lists every track whose ACTION is not 'remove' or is NULL, in ORDER_NUMBER order. All
        // rows of a section share one header object.
        List<Track> favoritePlaces = DaoHelper.queryRaw(Track.class, "WHERE ACTION != 'remove' OR action IS NULL ORDER BY ORDER_NUMBER");
        listSectionItem = new FavoriteHeaderItem("Места");
        for (Track track : favoritePlaces)
            result.add(new FavoritePrayerChildItem(track, listSectionItem));
        return result;
    }

    /**
     * Returns the first prayer in order_number order under the current preference filter, or null
     * when the library has none.
     */
    public Prayer findFirstPrayer(Library library) {
        List<Prayer> prayers = findPrayersByLibrary(library);
        if (prayers != null && prayers.size() > 0) return prayers.get(0);
        return null;
    }

    public List<Prayer> findDownloadedAudioPrayers(Library library) {
        // Filters on AUDIO_DOWNLOADED_SIZE > 0 whatever the preference is, so this list can differ
        // from the IS_DOWNLOADED based lists.
        String whereSql = " INNER JOIN LIBRARY L ON L.ID = T.LIBRARY_ID WHERE NOT T.ID = -1 " +
                "AND T.AUDIO_DOWNLOADED_SIZE > 0 AND L.ID = ?";
        return DaoHelper.queryRaw(Prayer.class, whereSql, library.getId().toString());
    }

    public Library findLibrary(Long libraryId) {
        return DaoHelper.load(Library.class, libraryId);
    }

    public List<BaseSelectionAdapter> loadLibraryItems(Rubric rubric) {
        List<Library> libraries;

        if (!AppPreferences.isShowOnlySavedAudio()) {
            libraries = DaoHelper.queryRaw(Library.class,
                    "WHERE rubric_id = ? AND NOT T.ID = -1 ORDER BY order_number", rubric.getId().toString());
        } else {
            // DISTINCT is needed because the join with PRAYER yields one row for each downloaded
            // prayer. For example, a library with three downloaded prayers would otherwise be
            // loaded three times.
            String whereSql = "SELECT DISTINCT T.ID FROM LIBRARY T INNER JOIN PRAYER P ON " +
                    "T.ID = P.LIBRARY_ID WHERE NOT T.ID = -1 AND P.IS_DOWNLOADED = 1 AND " +
                    "T.RUBRIC_ID = ? ORDER BY T.ORDER_NUMBER";
            libraries = DaoHelper.queryRawList(Library.class, whereSql, rubric.getId().toString());
        }

        List<BaseSelectionAdapter> result = new ArrayList<>();
        for (Library library : libraries) {
            // The tablet and phone variants differ only in the row layout resource.
            if (AppActivity.isTablet()) result.add(new LibraryItem(library, R.layout.library_item_tablet));
            else                        result.add(new LibraryItem(library, R.layout.library_item));
        }

        return result;
    }

    /**
     * A null request gives an empty list. Otherwise the request is trimmed and upper-cased, and
     * titles are upper-cased too, so matching ignores case. A request that is blank after trimming
     * becomes "", indexOf("") returns 0, and so every titled row matches.
     */
    public List<BaseSelectionAdapter> searchItems(String request) {
        if (request == null) return new ArrayList<>();

        request = request.trim().toUpperCase();

        // Loads all libraries and all non-dynamic prayers, then filters them in memory rather than
        // in SQL.
        List<Library> libraries = DaoHelper.queryRawList(Library.class,
                "SELECT * FROM LIBRARY");

        List<Prayer> prayers = DaoHelper.queryRawList(Prayer.class,
                "SELECT * FROM PRAYER WHERE IS_DYNAMIC_CONTENT = 0");

        List<BaseSelectionAdapter> result = new ArrayList<>();
        SearchHeaderItem collectionHeader = new SearchHeaderItem("Сборники");
        SearchHeaderItem tracksHeader = new SearchHeaderItem("Треки");

        // Library matches always come before prayer matches, each group under its own header. The
        // player's placeholder rows (ID -1) and rows without a title are left out.
        for (Library library : libraries) {
            if (library.getId() != -1 && library.getTitle() != null && library.getTitle().toUpperCase().indexOf(request) > -1) {
                // The upper-cased request is passed on to each item.
                result.add(new LibrarySearchItem(library, collectionHeader, request));
            }
        }

        for (Prayer prayer : prayers) {
            if (prayer.getId() != -1 && prayer.getTitle() != null && prayer.getTitle().toUpperCase().indexOf(request) > -1) {
                result.add(new PrayerSearchItem(prayer, tracksHeader, request));
            }
        }

        return result;
    }

    /**
     * Builds a title row, then the recommended libraries grouped under group headers. The inner
     * join on NECESSARY_GROUP removes rows without a group, so getNecessaryGroupId is never null
     * here.
     */
    public List<BaseSelectionAdapter> loadNecessaryItems() {
        List<BaseSelectionAdapter> result = new ArrayList<>();
        result.add(new NecessaryTitleItem());
        NecessaryGroupItem necessaryGroupItem = null;
        Long necessaryGroupId = null;

        String sql = "INNER JOIN LIBRARY L ON L.ID = T.LIBRARY_ID INNER JOIN " +
                "NECESSARY_GROUP G ON T.NECESSARY_GROUP_ID = G.ID ORDER BY G.order_number, " +
                "T.order_number";

        List<NecessaryLibrary> list = DaoHelper.queryRaw(NecessaryLibrary.class, sql);

        for (NecessaryLibrary necessaryLibrary : list) {
            // Grouping relies on the ORDER BY G.order_number, because a new group item is made
            // each time the group id differs from the previous row's. For example, ids 5, 5, 7
            // give two group items, and the first is shared by two rows. The starting null makes
            // the first row always open a group.
            if (!necessaryLibrary.getNecessaryGroupId().equals(necessaryGroupId)) {
                necessaryGroupId = necessaryLibrary.getNecessaryGroupId();
                necessaryGroupItem = new NecessaryGroupItem(necessaryLibrary.getNecessaryGroup());
            }
            result.add(new NecessaryLibraryItem(necessaryLibrary.getLibrary(), necessaryGroupItem));
        }

        return result;
    }

    public List<Library> loadUnuploadedLibraries() {
        // The two whereOr calls are combined with AND. This selects libraries that are favourites
        // or marked 'remove', and whose IsUploaded is NULL or false.
        return DaoHelper.queryBuilder(Library.class)
                .whereOr(LibraryDao.Properties.IsFavorite.eq(Boolean.TRUE),
                        LibraryDao.Properties.Action.eq("remove"))
                .whereOr(LibraryDao.Properties.IsUploaded.isNull(),
                        LibraryDao.Properties.IsUploaded.eq(Boolean.FALSE)).list();
    }

    public List<Track> loadUnuploadedTracks() {
        // Tracks whose upload flag is NULL count as not uploaded, the same as false.
        return DaoHelper.queryBuilder(Track.class)
                .whereOr(TrackDao.Properties.IsUploaded.isNull(),
                        TrackDao.Properties.IsUploaded.eq(Boolean.FALSE)).list();
    }

    /**
     * Starts with a header row and then adds one row for each payment that has a library. Payments
     * without a library are skipped.
     */
    public List<BaseSelectionAdapter> loadPayItems() {
        List<Pay> pays = DaoHelper.queryBuilder(Pay.class).list();
        List<BaseSelectionAdapter> result = new ArrayList<>();
        result.add(new PayHeaderItem());
        for (Pay pay : pays) {
            if (pay.getLibrary() != null)
                result.add(new LibraryItem(pay.getLibrary()));
        }
        return result;
    }

    public Prayer findPrayer(Long prayerId) {
        return DaoHelper.load(Prayer.class, prayerId);
    }

    public List<Prayer> findPrayersByRubric(Long rubricId) {
        // The same joins and order as findAllPrayers, limited to one rubric whose id is bound as a
        // string.
        String whereSql = AppPreferences.isShowOnlySavedAudio() ?
            " INNER JOIN LIBRARY L ON T.LIBRARY_ID = L.ID INNER JOIN RUBRIC R ON R.ID = L.RUBRIC_ID WHERE NOT T.ID = -1 AND R.ID = ?" +
                "AND IS_DOWNLOADED = 1 " : " INNER JOIN LIBRARY L ON T.LIBRARY_ID = L.ID INNER JOIN RUBRIC R ON R.ID = L.RUBRIC_ID WHERE NOT T.ID = -1 AND R.ID = ?";

        return DaoHelper.queryRaw(Prayer.class,
                whereSql + "ORDER BY R.order_number, L.order_number, T.order_number", rubricId.toString());
    }

    /**
     * The screen list always starts with a control row and a description row, followed by the
     * prayers, even when the library has no prayers.
     */
    public List<BaseSelectionAdapter> loadPrayerItems(Library library) {

        String sql = AppPreferences.isShowOnlySavedAudio() ? "WHERE library_id = ? " +
                "AND NOT T.ID = -1 AND IS_DOWNLOADED = 1 " : "WHERE library_id = ? ";

        List<Prayer> prayers = DaoHelper.queryRaw(Prayer.class, sql + "ORDER BY order_number",
                library.getId().toString());

        List<BaseSelectionAdapter> result = new ArrayList<>();
        result.add(new LibraryControlItem(library));
        result.add(new LibraryDescriptionItem(library));
        for (Prayer prayer : prayers) result.add(new PrayerItem(prayer));
        return result;
    }

    public List<Prayer> findPrayersByLibrary(Library library) {
        String sql = AppPreferences.isShowOnlySavedAudio() ? "WHERE library_id = ? " +
                "AND NOT ID = -1 AND IS_DOWNLOADED = 1 " : "WHERE library_id = ? ";

        return DaoHelper.queryRaw(Prayer.class, sql + "ORDER BY order_number",
                library.getId().toString());
    }

    public Rubric findRubric(Long rubricId) {
        return DaoHelper.load(Rubric.class, rubricId);
    }

    /**
     * With the preference set, rubrics are reached through their libraries and prayers. DISTINCT
     * keeps one row per rubric however many downloaded prayers it has.
     */
    public List<BaseSelectionAdapter> loadRubricItems() {
        List<Rubric> rubrics;

        if (!AppPreferences.isShowOnlySavedAudio()) {
            rubrics = DaoHelper.queryRaw(Rubric.class,
                    "WHERE NOT T.ID = -1 ORDER BY order_number");
        } else {
            String request = "SELECT DISTINCT T.ID FROM RUBRIC T INNER JOIN LIBRARY L ON " +
                    "T.ID = L.RUBRIC_ID INNER JOIN PRAYER P ON L.ID = P.LIBRARY_ID WHERE " +
                    "P.IS_DOWNLOADED = 1 AND NOT T.ID = -1 ORDER BY T.ORDER_NUMBER";
            rubrics = DaoHelper.queryRawList(Rubric.class, request);
        }

        List<BaseSelectionAdapter> result = new ArrayList<>();
        for (Rubric rubric : rubrics) result.add(new RubricItem(rubric));

        return result;
    }

    public boolean isFavorite(Library library) {
        // refresh reloads the entity's columns from the database, so the flag reflects changes
        // written through other instances.
        library.refresh();
        return library.getIsFavorite();
    }

    public boolean hasAudio(Library library) {
        String filterSql = "WHERE library_id = ? AND AUDIO_SIZE > 0";
        List<Prayer> prayers = DaoHelper.queryRaw(Prayer.class, filterSql, library.getId().toString());
        return (prayers != null && prayers.size() > 0);
    }

    /**
     * Returns a download type only when the number of prayers with audio equals the number of
     * downloaded prayers with DOWNLOAD_TYPE > 0, and that number is above zero. For example, 4 and
     * 4 gives the first downloaded prayer's type, 4 and 3 gives -1, and 0 and 0 gives -1. The
     * second query does not check AUDIO_SIZE.
     */
    public int getDownloadType(Library library) {
        final String filterAll = "WHERE library_id = ? AND AUDIO_SIZE > 0";
        final String filterDownloaded = "WHERE library_id = ? AND DOWNLOAD_TYPE > 0 AND IS_DOWNLOADED = 1";
        List<Prayer> prayers = DaoHelper.queryRaw(Prayer.class, filterAll, library.getId().toString());
        List<Prayer> filtered = DaoHelper.queryRaw(Prayer.class, filterDownloaded, library.getId().toString());
        if (prayers != null && (prayers.size() == filtered.size()) && filtered.size() > 0) {
            return filtered.get(0).getDownloadType();
        }
        return -1;
    }

    public boolean hasText(Library library) {
        String filterSql = "WHERE library_id = ? AND TEXT_SIZE > 0";
        List<Prayer> prayers = DaoHelper.queryRaw(Prayer.class, filterSql, library.getId().toString());
        return (prayers != null && prayers.size() > 0);
    }

    /**
     * Clears the favourite flag on every favourite library, with one refresh and one update for
     * each library.
     */
    public void refreshFavorites() {
        List<Library> libraries = DaoHelper.queryRaw(Library.class, "WHERE is_favorite = 1");
        for (Library library : libraries) unfavorite(library);
    }

    public void removeGooglePurchases() {
        // A bulk delete by flag. executeDeleteWithoutDetachingEntities leaves any deleted Pay
        // entities that are already loaded in the session's identity scope.
        DaoHelper.queryBuilder(Pay.class).where(PayDao.Properties.IsGooglePurchase.eq(Boolean.TRUE)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void unfavorite(Library library) {
        // Refreshing before the update means only the flag changes and the other columns are
        // written back with their current stored values.
        library.refresh();
        library.setIsFavorite(false);
        library.update();
    }

    public void removeNonGooglePurchases() {
        DaoHelper.queryBuilder(Pay.class).where(PayDao.Properties.IsGooglePurchase.eq(Boolean.FALSE)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
