/*
 * Provides the fixed title row of the purchased-books list, inflated from its layout with a plain
 * holder.
 */
package purchases;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;
import app.viewholder.BaseViewHolder;
import ru.calrerel.allinone.R;

/**
 * The title row above the purchased books; its text is in the layout.
 */
public class PayHeaderItem extends BaseSelectionAdapter<BaseViewHolder> {

    @Override
    public int getLayoutRes() {
        return R.layout.pay_header_item;
    }

    @Override
    public BaseViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    /**
     * Nothing is bound because the layout holds all the text.
     */
    @Override
    public void bindViewHolder(AdapterBase adapter, BaseViewHolder holder, int position, List payloads) {
    }

    @Override
    public boolean equals(Object obj) {
        // Every PayHeaderItem equals every other, so a list treats any two headers as the same
        // row.
        return obj instanceof PayHeaderItem;
    }
}
