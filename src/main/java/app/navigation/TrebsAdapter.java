/*
 * Supplies the trebs row. It inflates navigation_trebs_item into a TrebsViewHolder and, on each
 * bind, sets its button to post bus event 52.
 */
package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.calrerel.allinone.R;
import app.util.BusEvent;
import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;

public class TrebsAdapter extends BaseSelectionAdapter<TrebsViewHolder>
{
	// Инфлатер
	private LayoutInflater layoutInflater;

	@Override
	public int getLayoutRes()
	{
		return R.layout.navigation_trebs_item;
	}

	@Override
	public TrebsViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent)
	{
		if(layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View view = layoutInflater.inflate(getLayoutRes(), parent, false);
		return new TrebsViewHolder(parent.getContext(), view, adapter);
	}

	@Override
	public void bindViewHolder(AdapterBase adapter, TrebsViewHolder holder, int position, List payloads)
	{
		// The listener is set on every bind, and setOnClickListener replaces the earlier one, so a
		// recycled holder keeps a single listener.
		holder.button.setOnClickListener(view -> onTrebsClicked(view));
	}

	/**
	 * Static and stateless: it ignores the view and posts a new BusEvent with code 52 and no
	 * payload.
	 */
	private static void onTrebsClicked(View view)
	{
		BusEvent startTrebsEvent = new BusEvent(52, null);
		EventBus.getDefault().post(startTrebsEvent);
	}

	@Override
	public boolean equals(final Object other)
	{
		return  other == this ||
				other instanceof TrebsAdapter;
	}
}
