package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.calrerel.allinone.R;
import app.util.BusEvent;

public class TrebsAdapter extends v6.a_2<TrebsViewHolder>
{
	// Инфлатер
	private LayoutInflater layoutInflater;

	@Override
	public int i()
	{
		return R.layout.navigation_trebs_item;
	}

	@Override
	public TrebsViewHolder v(t6.b_2 adapter, LayoutInflater inflater, ViewGroup parent)
	{
		if(layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View view = layoutInflater.inflate(i(), parent, false);
		return new TrebsViewHolder(parent.getContext(), view, adapter);
	}

	@Override
	public void l(t6.b_2 adapter, TrebsViewHolder holder, int position, List payloads)
	{
		// The listener is set again on each bind and holds no row state, so recycled holders act
		// the same.
		holder.button.setOnClickListener(view -> onTrebsClicked(view));
	}

	private static void onTrebsClicked(View view)
	{
		// Carries no payload; type 52 alone identifies it.
		BusEvent startTrebsEvent = new BusEvent(52, null);
		lb.c_2.c().i(startTrebsEvent);
	}

	@Override
	public boolean equals(final Object other)
	{
		// All trebs rows compare equal, whatever the instance.
		return  other == this ||
				other instanceof TrebsAdapter;
	}
}
