/*
 * Describes one clickable navigation row by its title, icon and id. createViewHolder inflates
 * navigation_item into a NavigationItemViewHolder, bindViewHolder puts the title and icon into it,
 * and that holder passes taps back to this row's listener.
 */
package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.calrerel.allinone.R;
import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;

public class NavigationItemAdapter extends BaseSelectionAdapter<NavigationItemViewHolder>
{
	// Ключ в массиве ресурсов
	public int titleRes;

	// Номер элемента
	public int itemId;

	public int imageRes;

	public interface ItemClickListener
	{
		void onItemClick(NavigationItemAdapter adapter);
	}

	// Инфлатер
	private LayoutInflater layoutInflater;

	// Перехватчик нажатий
	public ItemClickListener listener;

	/**
	 * The no-argument form leaves titleRes, imageRes and itemId at zero and the listener null.
	 */
	public NavigationItemAdapter()
	{
	}

	/**
	 * itemId is the only value equals() compares. A null listener makes clicks do nothing.
	 */
	public NavigationItemAdapter(int titleRes, int imageRes, int itemId, ItemClickListener listener)
	{
		this.titleRes = titleRes;
		this.itemId   = itemId;
		this.imageRes = imageRes;
		this.listener = listener;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.navigation_item;
	}

	@Override
	public NavigationItemViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent)
	{
		if(layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View itemView = layoutInflater.inflate(getLayoutRes(), parent, false);
		return new NavigationItemViewHolder(itemView, adapter);
	}

	/**
	 * Binding only sets the text and image, because click handling lives in the holder, so
	 * rebinding a recycled holder needs no new listener.
	 */
	@Override
	public void bindViewHolder(AdapterBase adapter, NavigationItemViewHolder holder, int position, List payloads)
	{
		holder.titleView.setText(titleRes);
		holder.imageView.setImageResource(imageRes);
	}

	/**
	 * Two rows with the same itemId are equal even when their titles, icons or listeners differ.
	 */
	@Override
	public boolean equals(final Object o)
	{
		if(o == this)
		{
			return true;
		}
		else if(o instanceof NavigationItemAdapter)
		{
			return itemId == ((NavigationItemAdapter) o).itemId;
		}

		return false;
	}
}
