package app.search;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.adapter.AdapterBase;
import app.fragment.FragmentAdapter;
import app.selection.BaseSelectionAdapter;

/**
 * The server search results: prayer rows and "more" rows, under their library's header. The root
 * view is not kept: the sticky header container is found beside the list.
 */
public class SearchAdapter extends FragmentAdapter<BaseSelectionAdapter> {

    MoreClickListener moreClickListener;

    public SearchAdapter(View rootView, Fragment fragment, List<BaseSelectionAdapter> items) {
        super(fragment, items);
    }

    /**
     * Also keeps a MoreClickListener, which the "more" rows tell.
     */
    @Override
    public AdapterBase<BaseSelectionAdapter> addListener(Object listener) {
        if (listener instanceof MoreClickListener) {
            moreClickListener = (MoreClickListener) listener;
        }
        return super.addListener(listener);
    }
}
