/*
 * Page of the colour dialog with red, green, blue and alpha seek bars. The RGB bars start from the
 * current_color preference and the alpha bar from filter_capacity_alpha. That preference is kept
 * as a percentage from 0 to 100, while the bar works in 0–255 units capped at 229. Every alpha
 * move is written back as a percentage. While the user drags any bar, the combined ARGB colour
 * goes to the enclosing DialogChooseColor. reloadSavedColor lets the dialog reset this page when
 * its tab is selected.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public class ChooseRgbaFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
	private SeekBar redBar;
	private SeekBar greenBar;
	private SeekBar blueBar;
	private SeekBar alphaBar;

	private TextView redValue;
	private TextView greenValue;
	private TextView blueValue;
	private TextView alphaValue;

	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch. Programmatic setProgress
	 * calls therefore update the labels without pushing a colour to the dialog.
	 */
	private boolean isTracking = false;

	private Context context;

	static public ChooseRgbaFragment newInstance() {
		return new ChooseRgbaFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();

		View view = inflater.inflate(R.layout.dialog_choose_rgba, container, false);

		// bindViews must run first because setupListeners and updateViews use the bar and label
		// fields it fills.
		bindViews(view);

		setupListeners();

		int savedColor = PrefsHelper.getInt(context, "current_color", -24576);
		updateViews(savedColor);
		return view;
	}

	private void updateViews(int savedColor) {
		int redProgress = Color.red(savedColor);
		redBar.setProgress(redProgress);
		redValue.setText(String.valueOf(redProgress));

		int greenProgress = Color.green(savedColor);
		greenBar.setProgress(greenProgress);
		greenValue.setText(String.valueOf(greenProgress));

		int blueProgress = Color.blue(savedColor);
		blueBar.setProgress(blueProgress);
		blueValue.setText(String.valueOf(blueProgress));

		// Converts the percentage to bar units with integer division. A stored 50 gives 50*255/100
		// = 127, which is shown as round(127*100/255) = 50%.
		int capacity = PrefsHelper.getInt(context, "filter_capacity_alpha",
				PrefsHelper.defaultFilterAlpha)
				* 255
				/ 100;
		// SeekBar clamps progress to its max, which setupListeners set to 229.
		alphaBar.setProgress(capacity);
		alphaValue.setText(String.format(Locale.ENGLISH, "%d%%", Math.round(capacity * 100f / 255f)));
	}

	public void reloadSavedColor() {
		int savedColor = PrefsHelper.getInt(context, "current_color", -24576);
		updateViews(savedColor);

		if (getParentFragment()!= null &&
				getParentFragment() instanceof DialogChooseColor) {
			DialogChooseColor dialogChooseColor = (DialogChooseColor) getParentFragment();

			dialogChooseColor.applyColor(savedColor, context);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	/**
	 * Alpha comes from the bar rather than from current_color, so it is at most 229. Alpha 229
	 * with red 255, green 128 and blue 0 gives Color.argb(229,255,128,0).
	 */
	private int currentColor() {
		return Color.argb(alphaBar.getProgress(), redBar.getProgress(),
				greenBar.getProgress(), blueBar.getProgress());
	}

	private void bindViews(View view) {
		redBar = (SeekBar) view.findViewById(R.id.sb_red);
		greenBar = (SeekBar) view.findViewById(R.id.sb_green);
		blueBar = (SeekBar) view.findViewById(R.id.sb_blue);
		alphaBar = (SeekBar) view.findViewById(R.id.sb_alpha);

		redValue = (TextView) view.findViewById(R.id.tv_red_value);
		greenValue = (TextView) view.findViewById(R.id.tv_green_value);
		blueValue = (TextView) view.findViewById(R.id.tv_blue_value);
		alphaValue = (TextView) view.findViewById(R.id.tv_alpha_value);
	}

	private void setupListeners() {
		redBar.setOnSeekBarChangeListener(this);
		greenBar.setOnSeekBarChangeListener(this);
		blueBar.setOnSeekBarChangeListener(this);
		alphaBar.setOnSeekBarChangeListener(this);

		// The percentage preference is converted to bar units and capped. A stored 100 becomes
		// 255, is clamped to 229 and is shown as 90%.
		int progress = PrefsHelper.getInt(context, "filter_capacity_alpha", PrefsHelper.defaultFilterAlpha);

		int alpha = progress * 255 / 100;

		alphaBar.setMax(229);
		if (alpha > 229) {
			alpha = 229;
		}
		alphaBar.setProgress(alpha);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.sb_red:
				redValue.setText(String.valueOf(progress));
				break;
			case R.id.sb_green:
				greenValue.setText(String.valueOf(progress));
				break;
			case R.id.sb_blue:
				blueValue.setText(String.valueOf(progress));
				break;
			case R.id.sb_alpha:
				// Converts the bar value back to a percentage and saves it: bar 128 gives
				// round(50.2) = 50. This also runs for programmatic changes, so the setProgress
				// calls in setupListeners and updateViews rewrite the preference.
				int alpha = Math.round(progress * 100f / 255f);
				alphaValue.setText(String.format(Locale.ENGLISH, "%d%%", alpha));
				PrefsHelper.putInt(getContext(), "filter_capacity_alpha", alpha);
				break;
		}

		// Only drags reach the dialog. The dialog saves the colour as both customized_color and
		// current_color and broadcasts it.
		if (isTracking && getParentFragment()!= null &&
				getParentFragment() instanceof DialogChooseColor) {
			DialogChooseColor dialogChooseColor = (DialogChooseColor) getParentFragment();

			dialogChooseColor.applyColor(currentColor(), context);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTracking = false;
	}
}
