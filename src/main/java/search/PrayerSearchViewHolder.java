package search;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import app.adapter.AdapterBase;
import app.util.BusEvent;
import app.viewholder.BaseViewHolder;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;

/**
 * Views of a found prayer; a tap posts event 8 to open its text.
 */
public class PrayerSearchViewHolder extends BaseViewHolder {

    TextView titleView;
    TextView libraryTitleView;

    /**
     * Set by PrayerSearchItem on each bind.
     */
    Prayer prayer;

    public PrayerSearchViewHolder(View view, AdapterBase adapter) {
        super(view, adapter);
        this.titleView = view.findViewById(R.id.title);
        this.libraryTitleView = view.findViewById(R.id.library_title);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        EventBus.getDefault().post(new BusEvent(8, this.prayer));
    }
}
