/*
 * Page of the colour dialog that shows a hue picker with a saturation/value bar. It starts from
 * the saved customized_color and forwards each picked colour to the enclosing DialogChooseColor,
 * which stores and broadcasts it. The dialog calls reloadSavedColor when this tab is selected; it
 * resets the picker and re-applies the saved value through the same parent.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public class ChooseColorFragment extends Fragment {
	private ColorPicker colorPicker;

	private Context context;

	static public ChooseColorFragment newInstance() {
		return new ChooseColorFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();

		View view = inflater.inflate(R.layout.dialog_choose_color, container, false);
		colorPicker = (ColorPicker) view.findViewById(R.id.picker);
		SVBar svBar = (SVBar) view.findViewById(R.id.svbar);

		colorPicker.addSVBar(svBar);

		// This runs before the change listener is attached, so the initial colour is not sent to
		// the parent. -24576 is the fallback when nothing is stored.
		applyColor(PrefsHelper.getInt(context, "customized_color", -24576));
		colorPicker.setShowOldCenterColor(false);
		colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Only a parent of type DialogChooseColor receives colours; hosted anywhere else,
				// a pick changes the picker alone.
				if (ChooseColorFragment.this.getParentFragment()!= null &&
						ChooseColorFragment.this.getParentFragment() instanceof DialogChooseColor) {
					DialogChooseColor dialogChooseColor = (DialogChooseColor) ChooseColorFragment.this.getParentFragment();

					dialogChooseColor.applyColor(color, context);
				}
			}
		});

		return view;
	}

	private void applyColor(int color) {
		colorPicker.setColor(color);
	}

	public void reloadSavedColor() {
		int savedColor = PrefsHelper.getInt(context, "customized_color", -24576);
		applyColor(savedColor);

		if (getParentFragment()!= null &&
				getParentFragment() instanceof DialogChooseColor) {
			DialogChooseColor dialogChooseColor = (DialogChooseColor) getParentFragment();

			dialogChooseColor.applyColor(savedColor, context);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The context is also set here, so reloadSavedColor has one once the fragment is attached.
		this.context = activity;
	}
}
