package app.navigation;

import android.view.View;

public class DividerViewHolder extends x6.b_2
{
	/**
	 * The divider adapter always creates this with checkable set to false.
	 */
	public DividerViewHolder(View itemView, t6.b_2 adapter, boolean checkable)
    {
		super(itemView, adapter, checkable);
    }
}
