/*
 * Finds the views of a favourite track row and turns taps into event-bus messages. A click posts a
 * BusEvent with code 49 and the row's track, and a long click posts code 50 with the track and the
 * pressed view. Both handlers call the base handler first.
 */
package favorite;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;
import ru.brarevel.library.database.Track;
import ru.calrerel.allinone.R;
import app.util.BusEvent;

public class FavoritePrayerViewHolder extends BaseViewHolder {
    ImageView iconView;
    TextView libraryTitleView;
    /**
     * Set by FavoritePrayerItem.bindViewHolder; until then it is null, and any event posted
     * carries null.
     */
    Track track;
    TextView timeView;
    TextView titleView;

    public FavoritePrayerViewHolder(View view, AdapterBase adapter) {
        super(view, adapter, true);
        this.titleView = view.findViewById(R.id.title);
        this.libraryTitleView = view.findViewById(R.id.library_title);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        this.timeView = view.findViewById(R.id.track_time);
        this.iconView = view.findViewById(R.id.ivTrackIcon);
    }

    @Override
    public void onActionStateChanged(int position, int actionState) {
        super.onActionStateChanged(position, actionState);
        Log.d("FavoritePrayerItem", "onActionStateChanged: " + position + "; State: " + actionState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        EventBus.getDefault().post(new BusEvent(49, this.track));
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d("FavoritePrayerItem", "OnClick");
        super.onLongClick(view);
        EventBus.getDefault().post(new BusEvent(50, this.track, view));
        // Returning true marks the long press as handled, so Android does not also deliver a click
        // for it.
        return true;
    }
}
