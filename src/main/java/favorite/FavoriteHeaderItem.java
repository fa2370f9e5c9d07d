/*
 * Represents a fixed section header in a selection list: it holds a title, inflates the header row
 * layout and writes the title into the row's text view when bound. Two headers are equal when
 * their titles are equal.
 */
package favorite;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.SelectionAdapter;
import ru.calrerel.allinone.R;

public class FavoriteHeaderItem extends SelectionAdapter<FavoriteHeaderViewHolder> {
    private LayoutInflater layoutInflater;
    private String title;

    /**
     * A null title throws NullPointerException before any field is set; otherwise drag and swipe
     * are turned off so the header cannot be moved.
     */
    public FavoriteHeaderItem(String title) {
        if (title != null) {
            this.title = title;
            setDraggable(false);
            setSwipeable(false);
            return;
        }
        throw new NullPointerException("Title can't be null value");
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, FavoriteHeaderViewHolder favoriteHeaderViewHolder, int position, List list) {
        favoriteHeaderViewHolder.titleView.setText(this.title);
    }

    @Override
    public FavoriteHeaderViewHolder createViewHolder(AdapterBase adapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The inflater is built once from the parent's context and reused for every later row of
        // this item.
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        return new FavoriteHeaderViewHolder(this.layoutInflater.inflate(getLayoutRes(), viewGroup, false), adapter);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof FavoriteHeaderItem) && this.title.equals(((FavoriteHeaderItem) obj).title));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.favorite_item_header;
    }
}
