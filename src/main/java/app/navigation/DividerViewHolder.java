package app.navigation;

import android.view.View;
import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;

public class DividerViewHolder extends BaseViewHolder
{
	/**
	 * The divider adapter always creates this with stickyHeader set to false.
	 */
	public DividerViewHolder(View itemView, AdapterBase adapter, boolean stickyHeader)
    {
		super(itemView, adapter, stickyHeader);
    }
}
