/*
 * Base fragment that turns on the options menu, inflates the toolbar_lists menu and returns a
 * fixed default title that subclasses such as LibraryFragment replace.
 */
package app.screens;

import android.view.Menu;
import android.view.MenuInflater;

import ru.calrerel.allinone.R;

public class MenuFragment extends BaseFragment {
    public MenuFragment() {
        // Обязательно, иначе onCreateOptionsMenu не вызывается
        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle(){
        return "Профиль";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_lists, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
