/*
 * Supplies the subscribe row. It inflates navigation_subscribe into a SubscribeViewHolder, which
 * loads its own texts and prices in its constructor, so bindViewHolder has nothing to do.
 */
package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.calrerel.allinone.R;
import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;

public class SubscribeAdapter extends BaseSelectionAdapter<SubscribeViewHolder>
{
	// Инфлатер
	private LayoutInflater layoutInflater;

	@Override
	public int getLayoutRes()
	{
		return R.layout.navigation_subscribe;
	}

	@Override
	public SubscribeViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent)
	{
		if(layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View view = layoutInflater.inflate(getLayoutRes(), parent, false);
		return new SubscribeViewHolder(parent.getContext(), view, adapter);
	}

	@Override
	public void bindViewHolder(AdapterBase adapter, SubscribeViewHolder holder, int position, List payloads)
	{

	}

	/**
	 * Any SubscribeAdapter equals any other, so a list treats all subscribe rows as the same item.
	 */
	@Override
	public boolean equals(final Object other)
	{
		return  other == this ||
				other instanceof SubscribeAdapter;
	}
}
