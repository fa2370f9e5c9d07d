package app.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import app.adapter.AdapterBase;
import app.util.BusEvent;
import app.viewholder.BaseViewHolder;
import ru.calrerel.allinone.R;

/**
 * Views of a search hit; a tap posts event 61 with the prayer text's arguments, which open the
 * text at the hit.
 */
public class SearchResultViewHolder extends BaseViewHolder {

    TextView titleView;
    TextView contextView;
    TextView countView;

    /**
     * Set by the row on each bind.
     */
    Bundle arguments;

    public SearchResultViewHolder(View view, AdapterBase adapter) {
        super(view, adapter);
        this.titleView = view.findViewById(R.id.title);
        this.contextView = view.findViewById(R.id.context);
        this.countView = view.findViewById(R.id.count);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        EventBus.getDefault().post(new BusEvent(61, this.arguments));
    }
}
