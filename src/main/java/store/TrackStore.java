package store;

import java.util.List;

import app.data.DaoHelper;
import app.rest.RestClient;
import app.util.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ru.brarevel.library.database.Track;
import ru.calrerel.library.rest.model.BookmarkResponseData;

/**
 * The bookmarked places (Track rows). A removed place keeps its row with action 'remove';
 * isUploaded turns true once the server has taken the change.
 */
public class TrackStore {

    private static TrackStore instance;

    public static TrackStore getInstance() {
        if (instance == null) {
            instance = new TrackStore();
        }
        return instance;
    }

    public void add(Track track) {
        track.setAction("add");
        track.setIsUploaded(false);
        DaoHelper.insertOrReplace(Track.class, track);
        upload(track, false);
    }

    public void remove(Track track) {
        track.refresh();
        track.setAction("remove");
        track.setIsUploaded(false);
        track.update();
        upload(track, true);
    }

    private void upload(final Track track, boolean shouldDelete) {
        RestClient.getInstance().addTrackBookmark(track, shouldDelete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> markUploaded(track, results),
                        error -> Logger.error("Track bookmark not uploaded: " + error));
    }

    private void markUploaded(Track track, List<BookmarkResponseData> results) {
        for (BookmarkResponseData result : results) {
            // The server keys its answer by the prayer id that was sent as listid.
            if (result.getItemId() == track.getPrayerId() && "ok".equals(result.getStatus())) {
                track.setIsUploaded(true);
                track.update();
            }
        }
    }
}
