/*
 * Returns a LocalLoadTask while AppPreferences reports the database unfilled, otherwise a
 * RemoteSyncTask.
 */
package app.data;

import android.content.Context;

import ru.calrerel.library.wrappers.AppPreferences;

public class LoaderFactory {
    public static ContextBoundLoader create(Context context) {
        if (!AppPreferences.isDatabaseFilled()) {
            return new LocalLoadTask(context);
        }

        return new RemoteSyncTask(context);
    }
}
