/*
 * Draws the theme's android:listDivider drawable under each visible row except the lowest one,
 * across the list's width inside its padding. The drawable is looked up once, in the constructor;
 * if the theme has none, nothing is drawn.
 */
package ui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider below every row but the last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public ListDividerDecoration(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = array.getDrawable(0);
        // The TypedArray is pooled, so it is recycled as soon as the drawable has been read.
        array.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Stops one short of the child count, so the lowest laid-out child gets no line; that is
        // the last visible row, not necessarily the last item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // Math.max keeps a drawable with no intrinsic height, such as a colour that reports
            // -1, at least one pixel tall.
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + Math.max(1, divider.getIntrinsicHeight()));
            divider.draw(canvas);
        }
    }
}
