/*
 * Selectable item that also stores a parent item, which can be set and read back.
 */
package app.selection;

import androidx.recyclerview.widget.RecyclerView;

public interface ChildSelectableItem<VH extends RecyclerView.ViewHolder, T extends SelectionAdapterItem> extends SelectableItem<VH> {
    void setParent(T parent);

    T getParent();
}
