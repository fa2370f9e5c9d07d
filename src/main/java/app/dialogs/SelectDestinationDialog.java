/*
 * Asks where downloads go, internal storage or SD card, and reports the choice through a
 * ResultCallback. It uses the platform DialogFragment rather than the AndroidX one. The free space
 * of each location is shown beside its option, and the SD option is disabled when it reports no
 * space. Pressing OK hands the mode to the callback, optionally saves it as the default, and
 * always closes the dialog.
 */
package app.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.FileManager;
import app.util.ResultCallback;

import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;

public class SelectDestinationDialog extends DialogFragment {

	private Long internalSpace;
	private Long sdSpace;
	private Button okButton;
	private CheckBox rememberCheckBox;
	private RadioGroup downloadModeGroup;
	private ResultCallback destinationListener;

	public void setDestinationListener(ResultCallback listener) {
		this.destinationListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

		View rootView = inflater.inflate(R.layout.select_destination, null);
		downloadModeGroup = rootView.findViewById(R.id.rgDownloadMode);
		rememberCheckBox = rootView.findViewById(R.id.cbRemember);
		okButton = rootView.findViewById(R.id.btnOK);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (destinationListener != null) {
					// With neither button checked, mode stays null and the callback receives null.
					int checkedID = downloadModeGroup.getCheckedRadioButtonId();

					// 1 - internal storage, 2 - SD card
					Integer mode = null;
					if (checkedID == R.id.rbInternal) {
						mode = 1;
					}

					if (checkedID == R.id.rbSD) {
						mode = 2;
					}

					// The default is stored only when "remember" is checked and a mode is chosen.
					if (rememberCheckBox.isChecked() && mode != null)
						AppPreferences.setDefaultDownloadMode(mode);
					destinationListener.onResult(mode);
				}
				// Dismissal happens even when no listener was set, in which case the choice is
				// dropped.
				dismiss();
			}
		});

		TextView tvSDAvailabled = rootView.findViewById(R.id.tvSDAvailabled);
		TextView tvInternalAvailabled = rootView.findViewById(R.id.tvInternalAvailabled);
		// The second argument selects the location, 2 for SD and 1 for internal, matching the mode
		// codes used on OK.
		sdSpace = FileManager.getFreeSpace(getActivity(), 2);
		internalSpace = FileManager.getFreeSpace(getActivity(), 1);
		tvSDAvailabled.setText(String.format("%1$s %2$s", getString(R.string.dest_available), FileManager.formatSize(sdSpace)));
		tvInternalAvailabled.setText(String.format("%1$s %2$s", getString(R.string.dest_available), FileManager.formatSize(internalSpace)));

        RadioButton radioSD = rootView.findViewById(R.id.rbSD);
        RadioButton radioInternal = rootView.findViewById(R.id.rbInternal);

		// A location reporting zero bytes free disables the SD choice and checks internal storage
		// instead.
		if (sdSpace == 0) {
			radioSD.setEnabled(false);
			radioInternal.setChecked(true);
		}

		return rootView;
	}

}
