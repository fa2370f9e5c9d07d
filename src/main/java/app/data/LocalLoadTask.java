/*
 * A load step that runs the base loader's check, fills the database from local data through
 * DatabaseUpdater, and sets the database-filled preference only when that fill succeeds.
 */
package app.data;

import android.content.Context;

import ru.calrerel.library.wrappers.AppPreferences;

public class LocalLoadTask extends ContextBoundLoader {

    public LocalLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean load(Context context) {
        if (!super.load(context)) return false;

        if (DatabaseUpdater.getInstance().fillFromLocalData(context)) {
            AppPreferences.setDatabaseFilled(true);
            return true;
        }
        return false;
    }
}
