/*
 * Supplies the "only saved audio" switch row. Each bind reads the switch state from
 * AppPreferences, and each tap is passed to the CheckedChangeListener given through setListener.
 */
package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;
import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;

public class OnlySavedAudioAdapter extends BaseSelectionAdapter<OnlySavedAudioViewHolder>
{
	public interface CheckedChangeListener
	{
		void onCheckedChanged(boolean checked);
	}

	// Инфлатер
	private LayoutInflater layoutInflater;


	/**
	 * This is read only when a holder is created, so setListener must run before the row is first
	 * created; later changes do not reach existing holders.
	 */
	private CheckedChangeListener listener;

	@Override
	public int getLayoutRes()
	{
		return R.layout.only_saved_audio_item;
	}

	@Override
	public OnlySavedAudioViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent)
	{
		if(layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View itemView = layoutInflater.inflate(getLayoutRes(), parent, false);
		return new OnlySavedAudioViewHolder(itemView, adapter, listener);
	}

	@Override
	public void bindViewHolder(AdapterBase adapter, OnlySavedAudioViewHolder holder, int position, List payloads)
	{
		holder.switcher.setChecked(AppPreferences.isShowOnlySavedAudio());
	}

	public void setListener(CheckedChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only the same instance is equal, unlike the other navigation rows, which compare by type or
	 * id.
	 */
	@Override
	public boolean equals(final Object o)
	{
		return (o == this);
	}
}
