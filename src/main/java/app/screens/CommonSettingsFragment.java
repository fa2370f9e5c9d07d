/*
 * Builds the general settings screen. Each control reads its current value from AppPreferences,
 * then on change either writes the new value back or posts a BusEvent on the default EventBus
 * (codes 10, 16, 22 and 23), and the night mode switch also recreates the activity. Brightness is
 * set up in onResume, not onCreateView: it switches the system to manual brightness mode, then
 * drives both the system setting and the window brightness from the seek bar. onResume relies on
 * the brightnessBar that onCreateView looked up.
 */
package app.screens;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import org.greenrobot.eventbus.EventBus;

import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;
import app.util.BusEvent;
import app.adapters.FontAdapter;

public class CommonSettingsFragment extends BaseFragment {

	/**
	 * Set in onResume and read later by the seek bar listener, which writes brightness through it.
	 */
	private ContentResolver contentResolver;

	private Spinner fontSpinner;

	private SeekBar brightnessBar;

	private FontAdapter fontAdapter;

	/**
	 * From API 23 on, writing system settings needs a separate user grant. Without that grant the
	 * screen is still built, and only a toast is shown.
	 */
	private void warnIfCannotWrite() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
			Toast.makeText(getActivity(), R.string.settings_permission_denied, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_settings, container, false);

		warnIfCannotWrite();

		brightnessBar = rootView.findViewById(R.id.sbBrightness);

		Button btnSmally = rootView.findViewById(R.id.btnSmally);
		btnSmally.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps down by 10 and never goes below 0, so a size of 5 becomes 0.
				int textSize = Math.max(0, AppPreferences.getPrayerTextFontSize() - 10);
				setTextSize(textSize);
			}
		});

		Button btnBiggest = rootView.findViewById(R.id.btnBiggest);
		btnBiggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps up by 10 and never goes above 100, so a size of 95 becomes 100.
				int textSize = Math.min(100, AppPreferences.getPrayerTextFontSize() + 10);
				setTextSize(textSize);
			}
		});

		SwitchCompat scNightMode = rootView.findViewById(R.id.scNightMode);
		scNightMode.setChecked(AppPreferences.isAppNightMode());
		scNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setAppNightMode(isChecked);
				// Recreates the activity so it is rebuilt under the newly stored night mode.
				getActivity().recreate();
			}
		});

		SwitchCompat scHighlightedText = rootView.findViewById(R.id.scHighlightedText);
		scHighlightedText.setChecked(AppPreferences.isPrayerTextHighlighting());
		scHighlightedText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setPrayerTextHighlighting(isChecked);
				EventBus.getDefault().post(new BusEvent(10, isChecked));
			}
		});

		fontAdapter = new FontAdapter(getActivity(), R.layout.font_down_item);
		fontSpinner = rootView.findViewById(R.id.font_spinner);
		fontSpinner.setAdapter(fontAdapter);

		// Preselects the stored font by matching ids. If no id matches, the spinner keeps its
		// default first item. This runs before the listener is attached.
		for (int i = 0; i < fontAdapter.getCount(); i++) {
			if (fontAdapter.getItem(i).getId().equals(AppPreferences.getPrayerFontType())) {
				fontSpinner.setSelection(i);
				break;
			}
		}

		fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// On its first layout the spinner reports the stored font again: no change.
				if (fontAdapter.getItem(position).getId().equals(AppPreferences.getPrayerFontType())) return;
				AppPreferences.setPrayerFontType(fontAdapter.getItem(position).getId());
				EventBus.getDefault().post(new BusEvent(23, null));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		final ToggleButton defaultThemeButton = rootView.findViewById(R.id.theme_default_button),
				whiteThemeButton = rootView.findViewById(R.id.theme_white_button),
				blackThemeButton = rootView.findViewById(R.id.theme_black_button);

		// The three toggles act as a radio group. Checking one unchecks the other two, and those
		// listeners then get isChecked false and do nothing. Tapping the checked toggle unchecks
		// it, which leaves none checked and posts nothing. The initial setChecked calls run before
		// any listener is attached, so no event fires at startup.
		defaultThemeButton.setChecked(AppPreferences.getAppTheme() == 0);
		defaultThemeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					whiteThemeButton.setChecked(false);
					blackThemeButton.setChecked(false);
					EventBus.getDefault().post(new BusEvent(16, 0));
				}
			}
		});

		whiteThemeButton.setChecked(AppPreferences.getAppTheme() == 1);
		whiteThemeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					defaultThemeButton.setChecked(false);
					blackThemeButton.setChecked(false);
					EventBus.getDefault().post(new BusEvent(16, 1));
				}
			}
		});

		blackThemeButton.setChecked(AppPreferences.getAppTheme() == 2);
		blackThemeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					defaultThemeButton.setChecked(false);
					whiteThemeButton.setChecked(false);
					EventBus.getDefault().post(new BusEvent(16, 2));
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-enabled on every resume, because a failure on an earlier resume may have disabled it.
		brightnessBar.setEnabled(true);
		int brightness;
		try {
			// Mode 0 is manual brightness mode, so the level set from the bar takes effect. If
			// writing or reading the setting throws, the bar is disabled and shows 0.
			contentResolver = getActivity().getContentResolver();
			Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0); // Потребуется разрешение на запись настроек
			brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			brightnessBar.setEnabled(false);
			brightness = 0;
			Log.e("CommonSettings", "Cannot access system brightness");
		}

		// The progress is set before the listener is attached, so showing the current level writes
		// nothing back.
		brightnessBar.setProgress(brightness);
		// A new listener is attached on each resume and replaces the previous one.
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // empty
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { // empty
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// If writing the system value throws, the window brightness is left unchanged
					// too, since both steps share one try block.
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					// The bar works on the system's 0 to 255 scale, while window brightness takes
					// 0 to 1. For example, progress 128 gives about 0.5.
					lp.screenBrightness = progress / 255f;
					getActivity().getWindow().setAttributes(lp);
				} catch (Exception e) {
					Log.e("CommonSettings", "Cannot access system brightness");
				}
			}
		});
	}

	/**
	 * Stores the new size, then posts event 22 with no payload so subscribers can pick up the
	 * stored value.
	 */
	public void setTextSize(int textSize) {
		AppPreferences.setPrayerTextFontSize(textSize);
		EventBus.getDefault().post(new BusEvent(22, null));
	}
}
