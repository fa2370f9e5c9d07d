package app.selection;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.AdapterBase;

/**
 * Base of the list rows. The view type of a row is its layout resource.
 */
public abstract class BaseSelectionAdapter<VH extends RecyclerView.ViewHolder> implements SelectableItem<VH> {

    private boolean enabled = true;
    private boolean hidden = false;
    private boolean selectable = true;
    private boolean expanded = false;

    public abstract int getLayoutRes();

    @Override
    public abstract VH createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent);

    @Override
    public abstract void bindViewHolder(AdapterBase adapter, VH holder, int position, List payloads);

    @Override
    public abstract boolean equals(Object o);

    @Override
    public int getViewType() {
        return getLayoutRes();
    }

    public boolean hasPlayButton() {
        return false;
    }

    /**
     * Rows here have no checked state.
     */
    @Override
    public void setChecked(boolean checked) {
    }

    /**
     * Whether the row can be selected by the adapter.
     */
    @Override
    public void setSelected(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean isExpandable() {
        return this instanceof ExpandableGroup;
    }

    @Override
    public boolean isCollapsed() {
        return !expanded;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Rows here are neither dragged nor swiped; the rows that say so pass false.
     */
    public void setDraggable(boolean draggable) {
    }

    public void setSwipeable(boolean swipeable) {
    }
}
