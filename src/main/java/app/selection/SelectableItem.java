/*
 * Contract for an entry in an AdapterBase list: its checked, selected, expanded, enabled and
 * hidden state, its view type, and how it creates and binds its own RecyclerView view holder.
 */
package app.selection;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.AdapterBase;

public interface SelectableItem<VH extends RecyclerView.ViewHolder> {
    void setChecked(boolean checked);

    void setSelected(boolean selected);

    boolean isSelectable();

    boolean isExpandable();

    boolean isCollapsed();

    boolean isEnabled();

    void setExpanded(boolean expanded);

    int getViewType();

    VH createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(AdapterBase adapter, VH holder, int position, List payloads);

    boolean isHidden();
}
