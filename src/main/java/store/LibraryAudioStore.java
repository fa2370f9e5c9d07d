package store;

import java.util.List;

import app.rest.RestClient;
import app.util.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ru.brarevel.library.database.Library;
import ru.calrerel.library.rest.model.BookmarkResponseData;

/**
 * The favourite libraries. The flags live on the Library row: isFavorite, action ('remove' marks a
 * removal) and isUploaded, which turns true once the server has taken the change.
 */
public class LibraryAudioStore {

    private static LibraryAudioStore instance;

    public static LibraryAudioStore getInstance() {
        if (instance == null) {
            instance = new LibraryAudioStore();
        }
        return instance;
    }

    /**
     * Returns true when the library was not a favourite before.
     */
    public boolean add(Library library) {
        library.refresh();
        if (Boolean.TRUE.equals(library.getIsFavorite())) {
            return false;
        }
        save(library, true);
        return true;
    }

    /**
     * Returns true when the library was a favourite before.
     */
    public boolean remove(Library library) {
        library.refresh();
        if (!Boolean.TRUE.equals(library.getIsFavorite())) {
            return false;
        }
        save(library, false);
        return true;
    }

    private void save(final Library library, final boolean favorite) {
        library.setIsFavorite(favorite);
        library.setAction(favorite ? "add" : "remove");
        library.setIsUploaded(false);
        library.update();

        RestClient.getInstance().addLibraryBookmark(library, !favorite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> markUploaded(library, results),
                        error -> Logger.error("Library bookmark not uploaded: " + error));
    }

    private void markUploaded(Library library, List<BookmarkResponseData> results) {
        for (BookmarkResponseData result : results) {
            if (result.getItemId() == library.getId() && "ok".equals(result.getStatus())) {
                library.setIsUploaded(true);
                library.update();
            }
        }
    }
}
