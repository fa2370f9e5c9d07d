/*
 * Holds the ordered list of prayers the audio service plays from and tracks the current one by
 * both list index and id. The constructor seeds the list with a placeholder prayer stored in the
 * database under id -1. reload then fills the list from LibraryRepository, using all prayers or
 * only one rubric depending on AccessControl, and keeps only prayers with audio. getNext and
 * getPrevious walk outward from the current index, skip prayers without audio, and stop at a
 * library boundary. setCurrent saves the chosen id in AppPreferences, and on the first load reload
 * reads that id back to restore the last played prayer.
 */
package audio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.data.DaoHelper;
import app.data.LibraryRepository;
import app.reader.AccessControl;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Rubric;
import ru.calrerel.library.audio.AudioService;
import ru.calrerel.library.wrappers.AppPreferences;

public class PrayerQueue {

    private final AudioService audioService;
    private final Context context;
    /**
     * -1 means no current prayer has been chosen yet; reload then adopts the first prayer that has
     * audio.
     */
    private Long currentId;
    /**
     * Position of the current prayer in the list; getCurrent falls back to item 0 when it is out
     * of range.
     */
    private int currentIndex;

    private List<Prayer> queue = new ArrayList<>();

    public PrayerQueue(AudioService audioService) {

        // The list field is already initialised at this point, so the placeholder can be added
        // before reload replaces the list.
        addPlaceholderPrayer();
        currentId = -1L;
        currentIndex = 0;
        this.context = audioService;
        this.audioService = audioService;

        reload(true);
    }

    /**
     * Inserts or replaces a rubric, a library and a prayer, all with id -1 and linked together, so
     * even a list with no real prayers has an item with a library. The prayer's audio size is 0,
     * so getNext and getPrevious skip it.
     */
    private void addPlaceholderPrayer() {
        Rubric rubric = new Rubric(-1L);
        rubric.setTitle("Коллекция отсутствует");
        rubric.setIsHighlighted(false);
        rubric.setOrderNumber(0);
        rubric.setCoverVersion(0);
        rubric.setBackgroundColor(0);
        DaoHelper.insertOrReplace(Rubric.class, rubric);

        Library library = new Library();

        library.setId(-1L);
        library.setIsTextReady(false);
        library.setTitle("Сборник отсутствует");
        library.setOrderNumber(0);
        library.setIsHighlighted(false);
        library.setCoverVersion(0);
        library.setIsFavorite(false);
        library.setIsContinuousPlayback(false);
        library.setRubric(rubric);

        DaoHelper.insertOrReplace(Library.class, library);

        Prayer prayer = new Prayer();
        prayer.setId(-1L);
        prayer.setLibrary(library);
        prayer.setIsHighlighted(false);
        prayer.setOrderNumber(0);
        prayer.setTitle("Трек отсутствует");
        prayer.setAudioDownloadedSize(0L);
        prayer.setAudioDuration(0);
        prayer.setAudioPosition(0d);
        prayer.setAudioSize(0L);
        prayer.setIsDownloaded(false);
        prayer.setIsDynamicContent(false);
        prayer.setIsFree(false);
        prayer.setDownloadType(0);
        prayer.setLocalAudioVersion(0);
        prayer.setLocalTextVersion(0);
        prayer.setTextSize(0L);
        DaoHelper.insertOrReplace(Prayer.class, prayer);

        queue.add(DaoHelper.load(Prayer.class, prayer.getId()));

    }

    public Prayer getCurrent() {

        // The list is never empty, because both the constructor and reload add the placeholder
        // when nothing else is available.
        Prayer result = queue.get(0);

        try {
            result = queue.get(currentIndex);
        } catch (IndexOutOfBoundsException e) {

        }

        return result;
    }

    public Prayer getNext() {

        Prayer current = getCurrent();

        // Checks the items after the current one. For example, with current index 0, item 1
        // without audio and item 2 with audio in the same library, item 2 is returned. The first
        // item with audio in another library ends the search with null.
        for (int i=currentIndex; i<queue.size()-1; i++) {

            Prayer next = queue.get(i+1);

            if (next.getAudioSize() == 0) {
                Log.i("AudioQueue", "Next prayer " + next.getTitle() + " no have audio, skip this prayer");
                continue;
            }

            Log.i("AudioQueue", "Found next audio " + next.getTitle());

            if (current.getLibrary().getId().equals(next.getLibrary().getId())) {

                return next;

            } else {
                Log.i("AudioQueue", "But audio in different library");
                return null;
            }

        }

        Log.i("AudioQueue", "Next audio is missing");

        return null;

    }

    public Prayer getPrevious() {

        Prayer current = getCurrent();

        // Mirror of getNext, scanning toward index 0 under the same skip and library rules.
        for (int i=currentIndex; i>0; i--) {

            Prayer previous = queue.get(i-1);

            if (previous.getAudioSize() == 0) {
                Log.i("AudioQueue", "Prev prayer " + previous.getTitle() + " no have audio, skip this prayer");
                continue;
            }

            Log.i("AudioQueue", "Found prev audio " + previous.getTitle());

            if (current.getLibrary().getId().equals(previous.getLibrary().getId())) {

                return previous;

            } else {

                Log.i("AudioQueue", "But audio in different library");
                return null;
            }

        }

        Log.i("AudioQueue", "Prev audio is missing");

        return null;

    }

    public boolean setCurrent(Prayer prayer) {

        if (prayer == null) {
            Log.e("AudioQueue", "Can't change current prayer, because prayer is null");
            return false;
        }

        for (int i=0; i< queue.size(); i++) {

            // Matching uses Prayer.equals; index and id are updated together so the two stay
            // consistent.
            if (queue.get(i).equals(prayer)) {
                currentId = queue.get(i).getId();
                currentIndex = i;

                // The saved id is what reload(true) restores on the next start.
                AppPreferences.setCurrentPlayerId(currentId);
                return true;
            }

        }

        Log.i("AudioQueue", "This prayer not found for change current in queue");

        return false;
    }

    public void refresh() {
        reload(false);
    }

    public void reload(boolean init) {

        /**
         * Метод загрузки
         */

        List<Prayer> output;

        // The source depends on access: the full catalogue, or only the rubric that AccessControl
        // returns.
        if (AccessControl.isAllowed()) {
            output = LibraryRepository.getInstance().findAllPrayers();
        } else {
            output = LibraryRepository.getInstance().findPrayersByRubric(new Integer(AccessControl.getRubricId()).longValue());
        }

        /**
         * Заменяем текущий массив
         */

        List<Prayer> newQueue = new ArrayList<>();

        boolean hasCurrentInNewQueue = false;

        for (int i=0; i<output.size();i++) {
            Prayer p = output.get(i);

            /**
             * Если у трека нет начального позиционирования, то инициализируем его нулем
             */

            if (p.getAudioPosition() == null) {
                // Missing positions are written back to the database as 0 so later playback code
                // can read a number.
                p.setAudioPosition(0d);
                p.update();
            }

            /**
             * Исключаем треки без аудио
             */

            if (p.getAudioSize() != 0) {

                newQueue.add(p);

                /**
                 * Проверяем, есть ли текущий трек в очереди
                 */

                if (currentId.equals(-1L)) {
                    // With no current prayer, the first prayer that has audio becomes current;
                    // after that, currentId holds its id, so later items only match if they share
                    // it.
                    currentId = p.getId();
                    currentIndex = newQueue.size() - 1;
                    hasCurrentInNewQueue = true;
                } else if (currentId.equals(p.getId())) {
                    // The current prayer survived the reload, but its index may have shifted.
                    currentIndex = newQueue.size() - 1;
                    hasCurrentInNewQueue = true;
                }

            }
        }

        // If the current prayer disappeared, playback stops (except on the initial load) and the
        // first new item becomes current.
        if (!hasCurrentInNewQueue) {
            if (queue.size() > 0) {

                if (!init) {
                    audioService.stop();
                }

            }

            if (newQueue.size()>0) {

                currentIndex = 0;
                currentId = newQueue.get(0).getId();

            }
        }

        queue.clear();
        queue.addAll(newQueue);

        // An empty result resets the position to -1, so the next reload picks the first available
        // prayer, and the placeholder is shown in the meantime.
        if (queue.size()==0) {
            currentIndex = 0;
            currentId = -1L;
            addPlaceholderPrayer();
            return;
        }

        /**
         * Определяем последний трек
         */

        if (init) {
            // On the first load, the id saved by setCurrent takes precedence over the default
            // choice. If that id is no longer in the list, the first-item choice stays.
            Long currentPrayerId = AppPreferences.getCurrentPlayerId();
            if (!currentPrayerId.equals(-1L)) {
                for (int i=0; i<queue.size(); i++) {
                    if (queue.get(i).getId().equals(currentPrayerId)) {
                        setCurrent(queue.get(i));
                        return;
                    }
                }
                return;
            }
        }

    }

}
