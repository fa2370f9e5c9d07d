package app.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;

/**
 * Views of a search hit; a tap opens the prayer text at the hit with the arguments set on bind.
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
        AppActivity.getInstance().openPrayer(this.arguments);
    }
}
