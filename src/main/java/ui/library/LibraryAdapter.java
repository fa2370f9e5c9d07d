/*
 * Ties a list of selection items to the fragment that shows them; it adds nothing to
 * FragmentAdapter.
 */
package ui.library;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.fragment.FragmentAdapter;
import app.selection.BaseSelectionAdapter;

/**
 * Adapter of the rubric grid.
 */
public class LibraryAdapter extends FragmentAdapter<BaseSelectionAdapter> {

    public LibraryAdapter(Fragment fragment, List<BaseSelectionAdapter> items) {
        super(fragment, items);
    }
}
