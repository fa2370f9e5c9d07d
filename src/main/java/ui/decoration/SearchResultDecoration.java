/*
 * Draws a thin line between the visible search result rows, over the rows and inset 16dp from each
 * side. The paint uses the theme's rubricTitleColor at low alpha and is at least one pixel wide.
 */
package ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.ThemeUtils;
import ru.calrerel.allinone.R;
import units.UnitConverter;

/**
 * Separates search results with an indented thin line in the theme's title colour.
 */
public class SearchResultDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float indent;

    public SearchResultDecoration(Context context) {
        paint.setColor(ThemeUtils.getThemeColor(context, R.attr.rubricTitleColor));
        // Must come after setColor, because setColor also sets the alpha; 60 of 255 makes the line
        // about a quarter opaque.
        paint.setAlpha(60);
        paint.setStrokeWidth(Math.max(1f, UnitConverter.dpToPx(context.getResources(), 0.5f)));
        indent = UnitConverter.dpToPx(context.getResources(), 16);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The lowest visible child gets no line.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line attached to its row while the row is animated.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(child.getLeft() + indent, y, child.getRight() - indent, y, paint);
        }
    }
}
