/*
 * Dialog with two tabbed pages, a colour picker and an RGBA editor, that previews filter colours
 * live. Both pages call applyColor on each change. applyColor turns the filter on if it is off,
 * saves the colour and broadcasts a refresh, so the stored values already hold the preview. The
 * values read in onCreateView are the snapshot that Cancel restores; Apply only shows an
 * interstitial ad and closes. A caller may register a dismiss listener, and onDismiss forwards to
 * it.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.ads.ApplyInterstitialAdLoader;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;

public class DialogChooseColor extends DialogFragment {
	/**
	 * Snapshot taken in onCreateView so that Cancel can restore it.
	 */
	private int savedColor;
	private int savedAlpha;
	private int savedColorType;

	private DialogInterface.OnDismissListener dismissListener;

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_Alert);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any exception while stretching the window to full width is printed and swallowed, so the
		// dialog still opens.
		try {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_material_background_light);
		getDialog().getWindow()
				.requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.dialog_choose_color_and_rgba, container, false);

		savedColor = PrefsHelper.getInt(getContext(), "customized_color",
				-24576);
		savedAlpha = PrefsHelper.getInt(getContext(), "filter_capacity_alpha",
				PrefsHelper.defaultFilterAlpha);
		savedColorType = PrefsHelper.getInt(getContext(), "current_color_type",
				1);
		// The Color page opens first, so the type is set to 1 up front; the tab listener then
		// switches it between 1 and 2.
		PrefsHelper.putInt(getContext(), "current_color_type",
				1);

		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
		final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The child fragment manager makes this dialog the parent of both pages, which is how they
		// find it through getParentFragment.
		final ColorPagerAdapter pagerAdapter = new ColorPagerAdapter(getChildFragmentManager());
		pagerAdapter.addPage(getActivity().getString(R.string.color), ChooseColorFragment.newInstance());
		pagerAdapter.addPage(getActivity().getString(R.string.rgb), ChooseRgbaFragment.newInstance());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Calling super keeps the pager switching to the tapped page, while this override also
		// records the colour type and reloads the selected page.
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);

				if (tab.getPosition() == 1) {
					PrefsHelper.putInt(getContext(), "current_color_type",
							2);

					Fragment fragment = pagerAdapter.getItem(tab.getPosition());
					// getItem returns the stored instance even if the pager has not attached it
					// yet. isAdded therefore guards reloadSavedColor, which needs the page's
					// views.
					if (fragment != null && fragment.isAdded() &&
							fragment instanceof ChooseRgbaFragment) {
						ChooseRgbaFragment chooseRgbaFragment = (ChooseRgbaFragment) fragment;
						chooseRgbaFragment.reloadSavedColor();
					}
				} else {
					PrefsHelper.putInt(getContext(), "current_color_type",
							1);

					Fragment fragment = pagerAdapter.getItem(tab.getPosition());
					if (fragment != null && fragment.isAdded() &&
							fragment instanceof ChooseColorFragment) {
						ChooseColorFragment chooseColorFragment = (ChooseColorFragment) fragment;
						chooseColorFragment.reloadSavedColor();
					}
				}
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the snapshot. applyColor writes savedColor into both customized_color
				// and current_color and rebroadcasts, which undoes the preview; it also starts the
				// filter if it is off.
				PrefsHelper.putInt(getContext(), "filter_capacity_alpha",
						savedAlpha);
				PrefsHelper.putInt(getContext(), "current_color_type",
						savedColorType);

				applyColor(savedColor, getContext());

				dismiss();
			}
		});

		view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved here because applyColor already stored every change.
				if (getActivity() != null) {
					ApplyInterstitialAdLoader.getInstance().showAd(getActivity());
				}
				dismiss();
			}
		});

		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// If the decor is no taller than the pager after the first layout, the window
				// height is set explicitly to the sum of the two.
				final int decorHeight = getDialog().getWindow().getDecorView().getMeasuredHeight();
				final int pagerHeight = viewPager.getMeasuredHeight();

				if (decorHeight <= pagerHeight) {
					getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
							decorHeight + pagerHeight);
				}

				// only needed for the first layout pass
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					// The listener is removed after the first pass; below API 16 the older method
					// name is required.
					viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	/**
	 * Called by both pages and by Cancel. When filter_on is false, it first records
	 * last_on_off_type as 1 and starts FilterService with command 3. It then stores the colour
	 * under customized_color and current_color and sends the colour broadcast with command 5.
	 */
	public void applyColor(int color, Context context) {
		boolean isOn = PrefsHelper.getBoolean(context, "filter_on", false);

		if (!isOn) {
			PrefsHelper.putInt(context, "last_on_off_type", 1);
			Intent service = new Intent(context, FilterService.class);
			service.putExtra("command", 3);
			context.startService(service);

			PrefsHelper.getBoolean(context, "filter_on", true);
		}

		PrefsHelper.putInt(context, "customized_color", color);
		PrefsHelper.putInt(context, "current_color", color);

		Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.service.color");
		intent.putExtra("command", 5);
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps titles and pages in parallel lists indexed by position. Pages must be added before
	 * setAdapter because getCount reads the list size, and an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	static class ColorPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		ColorPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		void addPage(String title, Fragment fragment) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}
