/*
 * Keeps one TaggedValue per prayer in a HashMap keyed by the prayer's id, so two Prayer objects
 * with the same id share one entry.
 */
package audio;

import java.util.HashMap;

import ru.brarevel.library.database.Prayer;

public class PlaybackStateMap {

    private HashMap<Long, TaggedValue> states = new HashMap<Long, TaggedValue>();

    public void save(Prayer prayer, TaggedValue value) {

        /**
         * Если значение с таким ключом уже есть, оно заменяется
         */

        states.put(prayer.getId(), value);

    }

    public TaggedValue lookup(Prayer prayer) {

        // Returns null both when nothing was saved for this id and when null itself was saved.
        return states.get(prayer.getId());

    }

    public void remove(Prayer prayer) {

        TaggedValue value = states.get(prayer.getId());

        if (value!=null) {
            states.remove(prayer.getId());
        }
    }
}
