/*
 * Supplies the divider row of the navigation list. It inflates navigation_divider_item into a
 * DividerViewHolder that is not a sticky header, binds nothing, and compares equal to any other
 * divider row.
 */
package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.calrerel.allinone.R;
import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;

public class NavigationDividerAdapter extends BaseSelectionAdapter<DividerViewHolder>
{
	// Инфлатер
	private LayoutInflater layoutInflater;

	@Override
	public int getLayoutRes()
	{
		return R.layout.navigation_divider_item;
	}

	@Override
	public DividerViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent)
	{
		// The inflater is built once from the first parent's context and reused for every later
		// row.
		if(layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View view = layoutInflater.inflate(getLayoutRes(), parent, false);
		return new DividerViewHolder(view, adapter, false);
	}

	@Override
	public void bindViewHolder(AdapterBase adapter, DividerViewHolder holder, int position, List payloads)
	{
	}

	@Override
	public boolean equals(final Object other)
	{
		return  other == this ||
				other instanceof NavigationDividerAdapter;
	}
}
