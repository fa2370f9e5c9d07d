/*
 * Adds a 4dp bottom offset to every row and draws nothing, so the list background shows in the
 * gap.
 */
package ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import units.UnitConverter;

/**
 * Leaves a small gap below every row of a list.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ListSpacingDecoration(Context context) {
        // Converted once for the screen density; at density 2.0, 4dp gives 8 pixels.
        spacing = (int) UnitConverter.dpToPx(context.getResources(), 4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, spacing);
    }
}
