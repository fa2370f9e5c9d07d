/*
 * Keeps the header row's title view, found by id when the holder is built, for the header item to
 * fill.
 */
package favorite;

import android.view.View;
import android.widget.TextView;

import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;
import ru.calrerel.allinone.R;

public class FavoriteHeaderViewHolder extends BaseViewHolder {
    TextView titleView;

    public FavoriteHeaderViewHolder(View view, AdapterBase adapter) {
        super(view, adapter, true);
        this.titleView = view.findViewById(R.id.title);
    }
}
