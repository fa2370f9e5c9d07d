/*
 * Base for selectable list entries, which start out selected and collapsed when constructed.
 */
package app.selection;

import app.viewholder.BaseViewHolder;

public abstract class SelectionAdapter<VH extends BaseViewHolder> extends BaseSelectionAdapter<VH> implements SelectionAdapterItem<VH> {

    public SelectionAdapter() {
        setSelected(true);
        setExpanded(false);
    }
}
