package app.navigation;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AdapterBase;
import app.dialogs.AboutDialog;
import app.dialogs.CancelSubscriptionDialog;
import app.dialogs.SettingsDialog;
import app.selection.BaseSelectionAdapter;
import billing.PayManager;
import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;

/**
 * NavigationItemViewHolder casts its AdapterBase to this type, so build navigation lists with it.
 */
public class ItemList extends AdapterBase<BaseSelectionAdapter>
{
	public ItemList(List<BaseSelectionAdapter> data)
	{
		super(data);
	}

	/**
	 * The navigation list of the activity: the subscribe row, the rows for settings, about, restore
	 * purchases and cancel subscription, the trebs row and the "only saved audio" switch. The switch
	 * stores its state in AppPreferences, whose listeners reload the lists.
	 */
	public static ItemList create(final FragmentActivity activity)
	{
		NavigationItemAdapter.ItemClickListener listener = item ->
		{
			switch(item.itemId)
			{
				case 1: // settings
					new SettingsDialog().show(activity.getSupportFragmentManager(), "settings");
					break;
				case 2: // about
					new AboutDialog().show(activity.getSupportFragmentManager(), "about");
					break;
				case 3: // restore purchases
					PayManager.getInstance().restorePurchases();
					break;
				case 4: // cancel subscription
					new CancelSubscriptionDialog().show(activity.getSupportFragmentManager(), "cancel_subscription");
					break;
			}
		};

		OnlySavedAudioAdapter onlySavedAudio = new OnlySavedAudioAdapter();
		onlySavedAudio.setListener(AppPreferences::setShowOnlySavedAudio);

		List<BaseSelectionAdapter> rows = new ArrayList<>();
		rows.add(new SubscribeAdapter());
		rows.add(new NavigationItemAdapter(R.string.navigation_settings, R.mipmap.navigation_settings, 1, listener));
		rows.add(new NavigationItemAdapter(R.string.navigation_about, R.mipmap.navigation_about, 2, listener));
		rows.add(new NavigationItemAdapter(R.string.navigation_restore_purchases, R.mipmap.navigation_restore_purchases, 3, listener));
		rows.add(new NavigationItemAdapter(R.string.navigation_cancel_subscription, R.mipmap.navigation_cancel_subscription, 4, listener));
		rows.add(new NavigationDividerAdapter());
		rows.add(new TrebsAdapter());
		rows.add(onlySavedAudio);
		return new ItemList(rows);
	}
}
