/*
 * Keeps a list of shown rows built from the item list. Hidden items are dropped. When headers are
 * on, each child's parent header goes before that child. When expansion is on, an open group's
 * children follow the group. Every position this adapter gives out or receives indexes that shown
 * list, not the list passed in. View holders come from the items themselves, matched by view type.
 * While sticky headers are on and the adapter is attached, a scroll listener draws the first
 * visible row's header into the container.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.selection.ChildSelectableItem;
import app.selection.ExpandableGroup;
import app.selection.SelectableItem;
import app.selection.SelectionAdapterItem;
import ru.calrerel.allinone.R;

/**
 * RecyclerView adapter over items that create and bind their own view holders. The view type of a
 * row is its item's layout. Rows that have a parent header can be shown under that header, and the
 * header of the top row can stay pinned in the layout's sticky_header_container.
 */
public class AdapterBase<T extends SelectableItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only MODE_SINGLE changes behaviour, by making toggleSelection clear other selections first;
     * MODE_IDLE or any other value lets several rows stay selected.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_SINGLE = 1;

    public interface OnItemClickListener {
        /**
         * Returns true when the click changed the row, which is then redrawn.
         */
        boolean onItemClick(int position);
    }

    private List<T> items = new ArrayList<>();
    /**
     * The rows actually displayed, which can include headers and group children that are not in
     * items, so its size can differ from items.size().
     */
    private List<SelectableItem> shownItems = new ArrayList<>();
    private final List<OnItemClickListener> clickListeners = new ArrayList<>();
    /**
     * Holds shown-list positions; setItems clears them because a new list makes the old positions
     * meaningless.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private int mode = MODE_IDLE;
    private boolean expandAtStartUp;
    private boolean displayHeaders;
    private boolean stickyHeaders;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private ViewGroup stickyContainer;
    /**
     * The header currently drawn in the sticky container, compared by identity so the container is
     * rebuilt only when the top row's header changes.
     */
    private SelectableItem stickyItem;

    /**
     * One listener instance is removed and added again, so repeated attaching never registers it
     * twice.
     */
    private final RecyclerView.OnScrollListener stickyScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            updateStickyHeader();
        }
    };

    public AdapterBase(List<T> items) {
        setItems(items);
    }

    public void setItems(List<T> items) {
        // A null list becomes an empty one. The given list is assigned, not copied, so later edits
        // to it show only after a rebuild.
        this.items = items != null ? items : new ArrayList<T>();
        selectedPositions.clear();
        buildShownItems();
        notifyDataSetChanged();
        if (recyclerView != null) {
            // Deferred through the view's message queue so the header is chosen after the new rows
            // had a chance to be laid out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateStickyHeader();
                }
            });
        }
    }

    public void updateDataSet(List<T> items) {
        setItems(items);
    }

    /**
     * Shows the children of every expandable group that is not collapsed.
     */
    public AdapterBase<T> expandItemsAtStartUp() {
        // Rebuilds at once from each group's current children; for example, a non-collapsed group
        // with three children takes up four rows.
        expandAtStartUp = true;
        buildShownItems();
        notifyDataSetChanged();
        return this;
    }

    /**
     * Shows each row's parent header above the first row of its section.
     */
    public AdapterBase<T> setDisplayHeadersAtStartUp(boolean display) {
        displayHeaders = display;
        buildShownItems();
        notifyDataSetChanged();
        return this;
    }

    public AdapterBase<T> setStickyHeaders(boolean sticky) {
        // When not yet attached this only sets the flag, and onAttachedToRecyclerView looks up the
        // container later.
        stickyHeaders = sticky;
        attachStickyContainer();
        return this;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Registers each listener type the object implements.
     */
    public AdapterBase<T> addListener(Object listener) {
        // Other objects are accepted and ignored; adding the same listener twice makes it hear
        // each click twice.
        if (listener instanceof OnItemClickListener) {
            clickListeners.add((OnItemClickListener) listener);
        }
        return this;
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Selects or deselects a selectable row; in single mode any other selection is cleared first.
     * Redrawing the toggled row is left to the caller.
     */
    public void toggleSelection(int position) {
        // getItem returns null for positions outside the shown list, so such positions are
        // ignored.
        SelectableItem item = getItem(position);
        if (item == null || !item.isSelectable()) {
            return;
        }
        // Read before clearSelection so that in single mode toggling the selected row deselects
        // it. For example, with row 2 selected, toggling 2 clears the list and the remove finds
        // nothing, while toggling 5 drops 2 and adds 5.
        boolean wasSelected = isSelected(position);
        if (mode == MODE_SINGLE) {
            clearSelection();
        }
        if (wasSelected) {
            // Integer.valueOf makes this remove(Object), removing the position value rather than
            // the element at that index.
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }
    }

    public void clearSelection() {
        // The copy keeps the old positions so each can be redrawn, and onBindViewHolder then sets
        // it not activated.
        List<Integer> cleared = new ArrayList<>(selectedPositions);
        selectedPositions.clear();
        for (Integer position : cleared) {
            notifyItemChanged(position);
        }
    }

    /**
     * Called by the view holders; tells the click listeners and redraws the row when one of them
     * changed it.
     */
    public void performItemClick(int position) {
        boolean changed = false;
        for (OnItemClickListener listener : clickListeners) {
            // The |= operator calls every listener even after one has already returned true.
            changed |= listener.onItemClick(position);
        }
        if (changed) {
            notifyItemChanged(position);
        }
    }

    public T getItem(int position) {
        if (position < 0 || position >= shownItems.size()) {
            return null;
        }
        return (T) shownItems.get(position);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose items report the same type share recycled holders.
        return shownItems.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // The adapter receives only the type, so the first shown item with that type builds the
        // holder; items sharing a type must build compatible holders. The exception is reached
        // only when no shown row has the type.
        for (SelectableItem item : shownItems) {
            if (item.getViewType() == viewType) {
                return item.createViewHolder(this, inflater, parent);
            }
        }
        throw new IllegalStateException("No item for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Full binds go through the payload overload with no payloads, so both kinds of bind share
        // one path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        SelectableItem item = shownItems.get(position);
        // Enabled and activated states are set before the item binds, so the item's own binding
        // can read or override them; activated mirrors selection.
        holder.itemView.setEnabled(item.isEnabled());
        holder.itemView.setActivated(isSelected(position));
        item.bindViewHolder(this, holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        attachStickyContainer();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the listener and all view references, so a detached adapter stops touching the old
        // hierarchy.
        recyclerView.removeOnScrollListener(stickyScrollListener);
        this.recyclerView = null;
        this.stickyContainer = null;
        this.stickyItem = null;
    }

    /**
     * Drag and swipe hooks for subclasses; rows here are neither draggable nor swipeable.
     */
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    public boolean onItemMove(int fromPosition, int toPosition) {
        return true;
    }

    public boolean shouldMove(int fromPosition, int toPosition) {
        return true;
    }

    private void buildShownItems() {
        List<SelectableItem> shown = new ArrayList<>();
        for (T item : items) {
            // The continue also skips the expansion step, so a hidden group's children are not
            // shown either.
            if (item.isHidden()) {
                continue;
            }
            // A header is added once, before its first shown child, and contains uses equals. For
            // example, A1, A2 under A and then B1 under B give A, A1, A2, B, B1.
            if (displayHeaders && item instanceof ChildSelectableItem) {
                SelectionAdapterItem header = ((ChildSelectableItem) item).getParent();
                if (header != null && !shown.contains(header)) {
                    shown.add(header);
                }
            }
            shown.add(item);
            // Children are appended as returned, without the hidden check or header step applied
            // to top-level items.
            if (expandAtStartUp && item instanceof ExpandableGroup && !item.isCollapsed()) {
                shown.addAll(((ExpandableGroup) item).getChildren());
            }
        }
        // Assigned only at the end, so the old list stays in place until the new one is complete.
        shownItems = shown;
    }

    private void attachStickyContainer() {
        // The container is looked up in the RecyclerView's parent. If it is not found,
        // stickyContainer stays null and updateStickyHeader does nothing.
        if (recyclerView == null || !stickyHeaders || !(recyclerView.getParent() instanceof View)) {
            return;
        }
        stickyContainer = ((View) recyclerView.getParent()).findViewById(R.id.sticky_header_container);
        // Remove-then-add leaves exactly one registration however often this runs.
        recyclerView.removeOnScrollListener(stickyScrollListener);
        recyclerView.addOnScrollListener(stickyScrollListener);
    }

    /**
     * Shows the header of the top visible row in the sticky container.
     */
    private void updateStickyHeader() {
        // The top row can be found only through a LinearLayoutManager; any other layout manager
        // leaves the container as it is.
        if (stickyContainer == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // This is -1 when no row is visible; getItem then returns null, and the container is
        // emptied.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        SelectableItem top = getItem(first);
        SelectableItem header = null;
        // A header row at the top shows itself; any other row type shows no header.
        if (top instanceof SelectionAdapterItem) {
            header = top;
        } else if (top instanceof ChildSelectableItem) {
            header = ((ChildSelectableItem) top).getParent();
        }
        // This check prevents re-inflating the same header on every scrolled pixel.
        if (header == stickyItem) {
            return;
        }
        stickyItem = header;
        stickyContainer.removeAllViews();
        if (header != null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(stickyContainer.getContext());
            }
            RecyclerView.ViewHolder holder = header.createViewHolder(this, inflater, stickyContainer);
            // The header is bound with its shown position, or -1 when it is not in the shown list,
            // for example when headers are not displayed.
            header.bindViewHolder(this, holder, shownItems.indexOf(header), Collections.emptyList());
            stickyContainer.addView(holder.itemView);
        }
    }
}
