/*
 * Converts density-independent pixels to pixels with the display metrics of the given resources.
 */
package units;

import android.content.res.Resources;
import android.util.TypedValue;

public class UnitConverter {

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
