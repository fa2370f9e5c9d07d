/*
 * Selectable item that owns a list of child items and can show or hide them together.
 */
package app.selection;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ExpandableGroup<VH extends RecyclerView.ViewHolder, S extends SelectableItem> extends SelectableItem<VH> {
    int getChildCount();

    void setChildrenVisible(boolean collapsed);

    boolean hasChildren();

    List<S> getChildren();
}
