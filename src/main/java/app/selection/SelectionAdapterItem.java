/*
 * Marker type for a selectable item whose view holder is a BaseViewHolder.
 */
package app.selection;

import app.viewholder.BaseViewHolder;

public interface SelectionAdapterItem<VH extends BaseViewHolder> extends SelectableItem<VH> {

}
