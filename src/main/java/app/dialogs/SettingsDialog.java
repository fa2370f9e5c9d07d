/*
 * Shows the settings as an untitled dialog with two tabs, setup and storage, each backed by its
 * own fragment page. onCreateView builds the pager adapter on the child fragment manager, so the
 * pages belong to this dialog, and links the tab layout to the pager so tabs and swipes stay in
 * step. onActivityCreated then sizes the window from two dimension resources.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import ru.calrerel.allinone.R;

import app.screens.CommonSettingsFragment;
import app.screens.StorageSettingsFragment;

public class SettingsDialog extends androidx.fragment.app.DialogFragment
{
    private FragmentPagerItemAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Fixed pixel sizes from resources, unlike the screen-fraction sizing of the other
        // dialogs.
        int width = getResources().getDimensionPixelSize(R.dimen.settings_width);
        int height = getResources().getDimensionPixelSize(R.dimen.settings_height);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.settings, null);

        // Tab order follows the add calls: setup first, storage second.
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
            FragmentPagerItems.with(getActivity()).add(R.string.settings_tab_setup, CommonSettingsFragment.class)
                .add(R.string.settings_tab_storage, StorageSettingsFragment.class).create());
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Builds its tabs from the adapter's page titles and keeps the selected tab in step with
        // the pager.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
