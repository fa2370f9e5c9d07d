/*
 * Static helpers that each resolve one theme attribute through obtainStyledAttributes, reading
 * index 0 and recycling the array in a finally block, plus a night-mode check on the
 * configuration's uiMode.
 */
package app.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Reads values of the current theme's attributes.
 */
public class ThemeUtils {

    /**
     * A colour attribute gives a ColorDrawable.
     */
    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        // The value is read before the finally block recycles the array, and the array is recycled
        // even if reading throws.
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    public static int getThemeColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Black is returned when the theme does not set the attribute.
            return array.getColor(0, Color.BLACK);
        } finally {
            array.recycle();
        }
    }

    /**
     * The dimension in pixels, 0 when the theme has none.
     */
    public static int getAttributeDimension(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static boolean isNightMode(Context context) {
        // The mask keeps only the night bits, so an undefined night mode counts as not night.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
