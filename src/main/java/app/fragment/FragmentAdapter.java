/*
 * Adapter over a list of selectable items that hands the list to AdapterBase and also keeps the
 * Fragment it was built for.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.SelectableItem;

public class FragmentAdapter<VH extends SelectableItem> extends AdapterBase<VH> {

    private Fragment fragment;

    public FragmentAdapter(Fragment fragment, List<VH> items) {
        super(items);
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
