/*
 * Finds the saved-audio switch and reports its checked state to the given listener after each
 * click.
 */
package app.navigation;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import ru.calrerel.allinone.R;
import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;

public class OnlySavedAudioViewHolder extends BaseViewHolder
{
	SwitchCompat switcher;

	public OnlySavedAudioViewHolder(View itemView,
									AdapterBase adapter, final OnlySavedAudioAdapter.CheckedChangeListener checkedListener)
	{
		super(itemView, adapter);

		switcher = itemView.findViewById(R.id.switcher_saved_audio);
		// This is a click listener rather than a checked-change listener, so setChecked during
		// binding does not fire the callback.
		switcher.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(checkedListener != null)
				{
					checkedListener.onCheckedChanged(switcher.isChecked());
				}
			}
		});
	}
}
