/*
 * Answers access questions through static state: setContext must run before getRubricId, and so
 * before isRubricBought, since both read resources through the stored context; isRubricBought then
 * reports the repository rubric's buy-all flag.
 */
package app.reader;

import android.content.Context;

import app.data.LibraryRepository;
import ru.brarevel.library.database.Rubric;
import ru.calrerel.allinone.R;

public class AccessControl {

    private static Context appContext = null;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static boolean isAllowed() {
        return true;
    }

    public static boolean isRubricBought() {
        int rubricId = getRubricId();
        Rubric rubric = LibraryRepository.getInstance().findRubric(new Integer(rubricId).longValue());

        // A rubric absent from the repository counts as not bought.
        if (rubric == null) {
            return false;
        }

        return rubric.getBuyAll();
    }

    public static int getRubricId() {
        return appContext.getResources().getInteger(R.integer.rubric_id);
    }

    public static boolean isFullAccess() {
        if (isAllowed())
            return true;

        return appContext.getResources().getBoolean(R.bool.is_subscribe_build);
    }
}
