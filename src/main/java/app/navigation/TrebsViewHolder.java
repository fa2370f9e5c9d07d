/*
 * Holds only the trebs row's ThinButton, found by id, so that TrebsAdapter can attach its click
 * listener on bind.
 */
package app.navigation;

import android.content.Context;
import android.view.View;

import ru.calrerel.allinone.R;
import ru.calrerel.library.widgets.ThinButton;
import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;

public class TrebsViewHolder extends BaseViewHolder
{
	public ThinButton button;

	public TrebsViewHolder(Context context, View itemView, AdapterBase adapter)
    {
        super(itemView, adapter);
		button = itemView.findViewById(R.id.trebs_btn);
	}
}
