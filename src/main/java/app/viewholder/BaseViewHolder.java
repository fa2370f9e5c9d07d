package app.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AdapterBase;

/**
 * View holder whose row clicks reach the adapter's item-click listeners.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    protected final AdapterBase adapter;

    public BaseViewHolder(View view, AdapterBase adapter) {
        this(view, adapter, false);
    }

    /**
     * The last argument marks the holder of a header; AdapterBase pins headers itself, so it
     * changes nothing here.
     */
    public BaseViewHolder(View view, AdapterBase adapter, boolean stickyHeader) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.performItemClick(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Drag and swipe hook for subclasses.
     */
    public void onActionStateChanged(int position, int actionState) {
    }
}
