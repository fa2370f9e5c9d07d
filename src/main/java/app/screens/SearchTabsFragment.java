/*
 * Builds a tabbed search screen of three pager pages, but only after the audio service connects:
 * onCreateView registers SearchSetupListener with AudioConnector, and its run creates the tabs,
 * the pager adapter and the view pager. The query is kept in searchText and the selected tab in
 * tabId. onResume reopens that tab and re-runs the search, which reaches every page through the
 * adapter's updateSearch. A third, local search tab is added only for a current prayer with text,
 * and selecting it can open a dialog first. Saved state carries the query, the tab id and the page
 * fragments.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.widgets.SearchTabLayout;
import ru.calrerel.library.wrappers.PrayerTextWrapper;

public class SearchTabsFragment extends BaseFragment
{
	private ViewPager viewPager;
	private SearchPagerAdapter pagerAdapter;
	private SearchTabLayout tabLayout;
	/**
	 * Starts empty, and search turns a null query into empty, so onSaveInstanceState never stores
	 * null here.
	 */
	private String searchText = "";
	/**
	 * Holds the tag of the selected tab. openCurrentTab uses it as a tab position, which matches
	 * because the tabs get tags 0, 1 and 2 in the order they are added.
	 */
	private Integer tabId = 0;

	private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
	{
		@Override
		public void onTabReselected(TabLayout.Tab tab)
		{
		}

		@Override
		public void onTabSelected(TabLayout.Tab tab)
		{
			// The tags set in run are boxed ints, so this cast holds. The pager then moves to the
			// same position as the tab.
			tabId = (Integer) tab.getTag();
			viewPager.setCurrentItem(tab.getPosition());
			switch(tabId){
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
			}
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab)
		{
		}

	};

	public static class SearchPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Page fragments keyed by pager position. instantiateItem and restoreState fill it, and
		 * destroyItem empties entries.
		 */
		private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		private static int pageCount = 3;
		private String query;
		private Prayer prayer;
		private FragmentManager fragmentManager;

		public SearchPagerAdapter(FragmentManager manager, String query, Prayer prayer)
		{
			super(manager);
			fragmentManager = manager;
			this.query = query;
			this.prayer = prayer;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removed before the superclass call so getFragment cannot return a page that is being
			// destroyed. This also lowers the count that updateSearch checks.
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return "Page " + position;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		/**
		 * Page 2 is built only while AudioConnector has a service; in every other case null is
		 * returned.
		 */
		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					return SearchFragment.newInstance(query);

				case 1:
					return GlobalSearchFragment.newInstance(query);

				case 2:
					if (AudioConnector.getService() != null)
					{
						return LocalSearchFragment.newInstance(query, prayer);
					}
			}
			return null;
		}

		public Fragment getFragment(int i)
		{
			return fragments.get(i);
		}

		public int getFragmentCount()
		{
			return fragments.size();
		}

		/**
		 * Puts the fragments saved by saveState back at positions 0 to count minus 1. A null
		 * bundle, as on first creation, leaves the array empty.
		 */
		public void restoreState(Bundle state)
		{
			if (state != null)
			{
				int count = state.getInt("SearchFragmentCount");
				for (int i = 0; i < count; i++)
				{
					fragments.put(i, fragmentManager.getFragment(state, "SearchFragment" + i));
				}
			}
		}

		/**
		 * Expects positions to run from 0 without gaps, because getFragment(i) is read for each i
		 * below the size. For example, pages 0, 1 and 2 give a count of 3 and keys SearchFragment0
		 * to SearchFragment2.
		 */
		public void saveState(Bundle state)
		{
			state.putInt("SearchFragmentCount", getFragmentCount());
			for (int i = 0; i < getFragmentCount(); i++)
			{
				fragmentManager.putFragment(state, "SearchFragment" + i, getFragment(i));
			}
		}

		public void updateSearch(String query, Prayer prayer)
		{
			// Pages are only updated once all of them have been created
			if(getFragmentCount() < pageCount)
			{
				return;
			}

			// Every page fragment must extend SearchPageFragment for this cast.
			for (int i = 0; i < pageCount; ++i)
			{
				((SearchPageFragment) getFragment(i)).updateQuery(query, prayer);
			}
		}
	}

	public static SearchTabsFragment newInstance()
	{
		SearchTabsFragment fragment = new SearchTabsFragment();
		return fragment;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.search_menu_title;
	}

	public void search(String query)
	{
		searchText = query != null ? query : "";
		// The adapter is null until the setup listener has run. Until then only the text is kept,
		// and run passes it into the new adapter.
		if (pagerAdapter != null)
		{
			Prayer prayer = AudioConnector.getService().getCurrentPrayer();
			pagerAdapter.updateSearch(query, prayer);
		}
	}

	public void openTab(int id)
	{
		// Stored first, so if the tab layout does not exist yet, the next openCurrentTab, as in
		// onResume, still applies it.
		tabId = id;
		openCurrentTab();
	}

	private void openCurrentTab()
	{
		if(tabId != null && tabLayout != null)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(tabId);
			if(tab != null)
			{
				Log.d("SearchFragment", "Open tab " + tabId);
				tab.select();
				// Calling the listener directly also moves the pager when the tab was already
				// selected. In that case TabLayout reports a reselection, and the listener ignores
				// reselections.
				if(getActivity() != null)
					tabSelectedListener.onTabSelected(tab);
			}
			else
			{
				Log.d("SearchFragment", "Error open tab " + tabId);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.search, container, false);
		// Setup waits for the audio connection because run reads the current prayer from
		// AudioConnector.getService().
		setupListener = new SearchSetupListener(view, savedInstanceState);
		AudioConnector.whenConnected(setupListener);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancelled here so a connection that arrives later does not run setup against a destroyed
		// view.
		AudioConnector.cancelCallback(setupListener);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		openCurrentTab();
		// Pushes the stored query to the pages again, for example after a restore has changed
		// searchText.
		search(searchText);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d("SearchFragment", "onSaveInstanceState");
		outState.putString("SEARCH_STRING", searchText);
		outState.putInt("TAB_ID", tabId);
		if (pagerAdapter != null)
		{
			pagerAdapter.saveState(outState);
		}
	}

	private SearchSetupListener setupListener;
	private class SearchSetupListener implements AudioConnector.ConnectionCallback
	{
		private Bundle savedState;
		private View rootView;

		public SearchSetupListener(View rootView, Bundle savedInstanceState)
		{
			this.savedState = savedInstanceState;
			this.rootView = rootView;
		}

		@Override
		public void run()
		{
			tabLayout = rootView.findViewById(R.id.tab_layout);
			// Each tag equals the tab's position, and onTabSelected reads it back as tabId.
			tabLayout.addTab(tabLayout.newTab().setText(R.string.search_name_title).setTag(0));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.search_global_title).setTag(1));

			Prayer prayer = AudioConnector.getService().getCurrentPrayer();

			// The local search tab is added only when there is a current prayer with non-zero text size.
			if (prayer != null && prayer.getTextSize() != 0)
			{
				tabLayout.addTab(tabLayout.newTab().setText(R.string.search_local_title).setTag(2));
			}

			tabLayout.installTabClickHooks();
			tabLayout.setOnCheckSelectTab(new SearchTabLayout.CheckSelectTabListener()
			{
				@Override
				public boolean check(Object data)
				{
					// A value of 2 means the local search tab. Every other tab is allowed right
					// away.
					int tab = (int) data;
					if (2 == tab)
					{
						// The local search tab needs an opened prayer text; offer to open it
						if (!((AppActivity) getActivity()).hasSearchStack())
						{
							final Prayer prayer = AudioConnector.getService().getCurrentPrayer();
							String message = String.format(getString(R.string.search_local_not_opened_content), prayer.getTitle());

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.search_local_not_opened_title);
							builder.setMessage(message);
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
									((AppActivity) getActivity()).openPrayerUnderSearch(prayer);
									// After the prayer is opened, the local tab is selected again,
									// and the query is rerun so the page searches the new text.
									tabLayout.getTabAt(2).select();
									search(searchText);
								}
							});
							builder.setNegativeButton(R.string.common_no_thanks, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
									// Declining falls back to the global search tab.
									tabLayout.getTabAt(1).select();
								}
							});
							builder.create().show();
						}
						// Returns false while the prayer is not opened, so the selection is
						// refused and the dialog's buttons decide the tab.
						return ((AppActivity) getActivity()).hasSearchStack();
					}
					else
					{
						return true;
					}
				}
			});
			tabLayout.setOnTabSelectedListener(tabSelectedListener);

			// The prayer from PrayerTextWrapper is preferred, and the service's current prayer is
			// used only when that is null.
			Prayer localSearchPrayer = null;
			if (PrayerTextWrapper.getCurrentPrayer() != null)
			{
				localSearchPrayer = PrayerTextWrapper.getCurrentPrayer();
			}
			else
			{
				localSearchPrayer = AudioConnector.getService().getCurrentPrayer();
			}

			pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), searchText, localSearchPrayer);
			// Restored before the pager gets the adapter, so getFragment can return saved pages
			// right away.
			pagerAdapter.restoreState(savedState);
			viewPager = rootView.findViewById(R.id.view_pager);
			viewPager.setAdapter(pagerAdapter);
			// With three pages, a limit of 2 keeps every page alive. This lets updateSearch see
			// all pageCount fragments.
			viewPager.setOffscreenPageLimit(2);
			// The adapter was built with the earlier searchText. The restored text reaches the
			// pages on the next search call, such as the one in onResume.
			if (savedState != null)
			{
				searchText = savedState.getString("SEARCH_STRING");
				tabId = savedState.getInt("TAB_ID");
			} 
		}
	}
}
