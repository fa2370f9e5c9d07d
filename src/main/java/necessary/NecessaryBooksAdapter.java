package necessary;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.selection.BaseSelectionAdapter;
import library.LibraryAdapter;

/**
 * Adapter of the necessary books; forwards download and playback events to the visible library
 * rows as the library list does.
 */
public class NecessaryBooksAdapter extends LibraryAdapter {

    public NecessaryBooksAdapter(Fragment fragment, LinearLayoutManager layoutManager, List<BaseSelectionAdapter> items) {
        super(fragment, layoutManager, items);
    }
}
