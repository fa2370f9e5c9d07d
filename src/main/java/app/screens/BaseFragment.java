/*
 * Base for the tab fragments: subclasses override getTitleRes or getTitle to name their tab, and
 * showMessage writes a string into the owning activity's toolbar title.
 */
package app.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.calrerel.library.AppActivity;

/**
 * Базовый класс фрагментов вкладок.
 * Предназначен для взаимодействия с активностью, которой принадлежит.
 */

public class BaseFragment extends Fragment {

	public boolean active = false;

	public int getTitleRes() {
		// -1 means no string resource is given; subclasses that have a title resource override
		// this.
		return -1;
	}

	public String getTitle() {
		return "FRAGMENT TITLE";
	}

	public void showMessage(String message) {
		// The fragment must be attached to an AppActivity: getActivity returns null once the
		// fragment is detached, and the cast fails for any other activity type.
		AppActivity activity = (AppActivity) getActivity();
		activity.setToolbarTitle(message);
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
