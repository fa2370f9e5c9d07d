/*
 * Lets the user pick where downloaded audio goes: ask every time (mode 0), internal storage (1) or
 * SD card (2). onCreateView preselects the stored mode and shows the free space for each location.
 * onPause writes the checked choice back to AppPreferences.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;
import app.util.FileManager;

public class StorageSettingsFragment extends BaseFragment {

	private RadioGroup audioPathGroup;

	private long sdFreeSpace;

	private long internalFreeSpace;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.storage_settings, container, false);

		audioPathGroup = rootView.findViewById(R.id.rgAudioPath);
		final RadioButton rbInternal = rootView.findViewById(R.id.rbInternal),
				rbSD = rootView.findViewById(R.id.rbSD),
				rbAskEveryTime = rootView.findViewById(R.id.rbAskEveryTime);

		// An unknown stored value leaves no button checked.
		switch (AppPreferences.getDefaultDownloadMode()) {
			case 0:
				rbAskEveryTime.setChecked(true);
				break;
			case 1:
				rbInternal.setChecked(true);
				break;
			case 2:
				rbSD.setChecked(true);
				break;
		}

		TextView tvSDFree = rootView.findViewById(R.id.tvSDAvailabled),
				tvInternalFree = rootView.findViewById(R.id.tvInternalAvailabled);

		sdFreeSpace = FileManager.getFreeSpace(getActivity(), 2);
		internalFreeSpace = FileManager.getFreeSpace(getActivity(), 1);

		tvSDFree.setText(String.format("%1$s %2$s", getString(R.string.dest_available), FileManager.formatSize(sdFreeSpace)));
		tvInternalFree.setText(String.format("%1$s %2$s", getString(R.string.dest_available), FileManager.formatSize(internalFreeSpace)));

		// With no free SD space the option is disabled. A previously stored SD choice still stays
		// checked.
		if (sdFreeSpace == 0) {
			rbSD.setEnabled(false);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		Integer audioDownloadMode = null;
		int audioPath = audioPathGroup.getCheckedRadioButtonId();

		if (audioPath == R.id.rbAskEveryTime) {
			audioDownloadMode = 0;
		}
		if (audioPath == R.id.rbInternal) {
			audioDownloadMode = 1;
		}
		if (audioPath == R.id.rbSD) {
			audioDownloadMode = 2;
		}
		// If nothing is checked, for example after an unknown stored mode, the stored value is
		// left as it was.
		if (audioDownloadMode != null) {
			AppPreferences.setDefaultDownloadMode(audioDownloadMode);
		}
	}
}
