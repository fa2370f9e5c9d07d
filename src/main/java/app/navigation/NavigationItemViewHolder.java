/*
 * Holds the title and icon views of a navigation row and turns a tap anywhere on the row into a
 * call to that row's ItemClickListener.
 */
package app.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calrerel.allinone.R;
import app.adapter.AdapterBase;

public class NavigationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    // Адаптер
    private ItemList adapter;

	// Заголовок
	TextView titleView;

	// Иконка
	ImageView imageView;

	public NavigationItemViewHolder(final View view, AdapterBase adapter)
    {
        super(view); // Обязательно инициализируйте view
        // This cast requires the adapter to be an ItemList; any other AdapterBase subclass throws
        // ClassCastException here.
        this.adapter = (ItemList) adapter;

	    titleView = view.findViewById(R.id.title);
	    imageView = view.findViewById(R.id.image);

	    view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Вытаскиваем позицию
        final int position = getAdapterPosition();

		if(adapter == null)
		{
			return;
		}

		// The row is looked up by its adapter position at tap time, and the cast assumes that
		// position holds a NavigationItemAdapter.
		NavigationItemAdapter item = (NavigationItemAdapter) adapter.getItem(position);

	    if(item == null)
	    {
		    return;
	    }

        if(item.listener != null)
        {
            // Отправляем нажатие
          item.listener.onItemClick(item);
        }
    }
}
