/*
 * Shows a single permission guide screen for the GuideAction handed over through the
 * PermissionGuide singleton. onCreate inflates the action's own layout into a stub and fills in
 * the app name and icon for several fixed layouts. For the common resource-driven layout it loads
 * pages from the cache directory: with pages it shows a ViewPager, and with none it either
 * launches the action's intent at once or shows three battery tip lines. The setup button starts
 * guideAction.intent and logs analytics, and close finishes. After setup, onResume closes the
 * screen only when no pager was built.
 */
package com.cylalor.permissionguide.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.AnalyticsTracker;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionUtils;
import com.cylalor.permissionguide.widget.viewpager.GuideItem;
import com.cylalor.permissionguide.widget.viewpager.GuidePageHolder;
import com.cylalor.permissionguide.widget.viewpager.HolderFactory;
import com.cylalor.permissionguide.widget.viewpager.PageHolder;
import com.cylalor.permissionguide.widget.viewpager.PagerBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;


public class PermissionGuideActivity extends AppCompatActivity {
    /**
     * Read from PermissionGuide's manualGuide in onCreate; if it is null there, the activity
     * finishes at once.
     */
    GuideAction guideAction;
    /**
     * Copied from guideAction.guideId only for the common layout, and passed on to loadSteps
     * through loadGuideItems.
     */
    private int guideType;
    /**
     * Set only on the common layout. onResume tests it for null together with setupClicked, and
     * completeSetup rewinds it to page 0.
     */
    ViewPager viewPager = null;
    /**
     * Set by the setup button just before the intent is launched, so that onResume can close the
     * activity on return.
     */
    boolean setupClicked = false;
    /**
     * Stays -1 when the action carries no layout; onCreate then returns without setting any
     * content view.
     */
    private int layoutId = -1;
    /**
     * One listener serves both the setup and close buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new ButtonClickListener();

    /**
     * With true, rewinds any pager to its first page, starts the action's intent and logs
     * setup-success. If the launch throws, it logs setup-failed plus a second event naming the
     * exception class, and does not finish. With false it only finishes the activity.
     */
    private void completeSetup(boolean isSetup) {
        if (isSetup) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            try {
                startActivity(guideAction.intent);
                if (guideAction != null) {
                    AnalyticsTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide",
                            guideAction.packageName + "_" + guideAction.guideId + "_" + guideAction.type, "setup-success", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide",
                        guideAction.packageName + "_" + guideAction.guideId + "_" + guideAction.type, "setup-failed", null);
                AnalyticsTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide",
                        guideAction.packageName + "_" + guideAction.guideId + "_" + guideAction.type, "exception-" + e.getClass().getName(), null);
            }
        } else {
            finish();
        }
    }

    /**
     * Locks the given activity to portrait; onCreate calls it only when PermissionUtils reports a
     * screen that is not large.
     */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 大屏幕允许横屏
        if(!PermissionUtils.isLargeScreen(this)) {
            setPortrait(this);
        }

        // The guide to show is read from a field of the PermissionGuide singleton, so it must be
        // set before this activity starts.
        guideAction = PermissionGuide.getInstance().manualGuide;
        if(guideAction != null) {
            layoutId = guideAction.layoutRes;
        } else {
            finish();
            return;
        }

        // With no layout resource, the activity keeps no content view and neither finishes nor
        // shows anything.
        if(layoutId == -1) {
            return;
        }

        // The stub in the shell layout is swapped for the action's layout. The setup and close
        // buttons looked up next must exist in the resulting hierarchy, because those lookups are
        // used directly.
        setContentView(R.layout.pg_activity_permission);
        ViewStub stub = (ViewStub) findViewById(R.id.stub_import);
        stub.setLayoutResource(layoutId);
        View inflated = stub.inflate();

        findViewById(R.id.btn_setup).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);

        // The icon resource id is taken from settings.iconResId.
        if(layoutId == R.layout.pg_dialog_pm_huawei_guide) {
            ((TextView)inflated.findViewById(R.id.tv_step2)).setText(getString(R.string.pg_permission_guide_huawei_popup_2, PermissionGuide.getInstance().settings.appName));
            ((TextView)inflated.findViewById(R.id.tv_appname)).setText(PermissionGuide.getInstance().settings.appName);
            ((ImageView) inflated.findViewById(R.id.iv_icon)).setImageResource(PermissionGuide.getInstance().settings.iconResId);
        } else if(layoutId == R.layout.pg_dialog_pm_huawei_protect_app_guide) {
            ((TextView)inflated.findViewById(R.id.tv_step)).setText(getString(R.string.pg_permission_guide_huawei_protect, PermissionGuide.getInstance().settings.appName));
            ((TextView)inflated.findViewById(R.id.tv_appname)).setText(PermissionGuide.getInstance().settings.appName);
            ((ImageView) inflated.findViewById(R.id.iv_icon)).setImageResource(PermissionGuide.getInstance().settings.iconResId);
        } else if(layoutId == R.layout.pg_dialog_pm_xiaomi_guide) {
            ((TextView) inflated.findViewById(R.id.tv_appname)).setText(PermissionGuide.getInstance().settings.appName);
            ((ImageView) inflated.findViewById(R.id.iv_icon)).setImageResource(PermissionGuide.getInstance().settings.iconResId);
        } else if(layoutId == R.layout.pg_samsung_guide_common) {
            // guideType must be set before loadGuideItems, which passes it to loadSteps.
            guideType = guideAction.guideId;
            // Guide pages are read from the cache directory that the PermissionGuide singleton
            // reports.
            File dir = new File(PermissionGuide.getInstance().cachePath);
            List<GuideItem> list = loadGuideItems(dir);

            // No pages were loaded. Without a battery tip the intent is launched and the activity
            // closes; with one, three static battery steps replace the pager.
            if(list.size() == 0) {
                if (!guideAction.batteryTip) {
                    // Just setup.
                    completeSetup(true);
                    // completeSetup catches launch exceptions, so finish runs here whether or not
                    // the intent started.
                    finish();
                } else {
                    ((LinearLayout) inflated.findViewById(R.id.pg_battery_common_layout)).setVisibility(View.VISIBLE);
                    viewPager = (ViewPager) inflated.findViewById(R.id.pg_guide_view_pager);
                    // The pager is hidden but stays assigned, so onResume will not finish the
                    // activity after setup on this screen.
                    viewPager.setVisibility(View.GONE);
                    TextView tv1 = (TextView) inflated.findViewById(R.id.pg_battery_opt_tip_1);
                    TextView tv2 = (TextView) inflated.findViewById(R.id.pg_battery_opt_tip_2);
                    TextView tv3 = (TextView) inflated.findViewById(R.id.pg_battery_opt_tip_3);

                    // Each step string takes an opening and a closing tag as its first two format
                    // arguments, so its key words render bold in a fixed highlight color. Step 2
                    // also takes the app name.
                    String text1 = getResources().getString(R.string.pg_battery_common_guide_step_1, "<font color = \"#FFAC00\"><b>", "</b></font>");
                    String text2 = getResources().getString(R.string.pg_battery_common_guide_step_2, "<font color = \"#FFAC00\"><b>", "</b></font>", PermissionGuide.getInstance().settings.appName);
                    String text3 = getResources().getString(R.string.pg_battery_common_guide_step_3, "<font color = \"#FFAC00\"><b>", "</b></font>");

                    // From API 24 the overload that takes flags is used; older releases only have
                    // the single-argument fromHtml.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        tv1.setText(Html.fromHtml(passThrough(text1),Html.FROM_HTML_MODE_LEGACY));
                        tv2.setText(Html.fromHtml(passThrough(text2),Html.FROM_HTML_MODE_LEGACY));
                        tv3.setText(Html.fromHtml(passThrough(text3),Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tv1.setText(Html.fromHtml(passThrough(text1)));
                        tv2.setText(Html.fromHtml(passThrough(text2)));
                        tv3.setText(Html.fromHtml(passThrough(text3)));
                    }
                    ((TextView) inflated.findViewById(R.id.layout_vp_next)).setVisibility(View.GONE);
                    TextView btn_setup = (TextView) inflated.findViewById(R.id.btn_setup);
                    btn_setup.setVisibility(View.VISIBLE);
                    btn_setup.setText(R.string.pg_battery_common_guide_setup);
                }
            } else {
                setupPager(inflated, list);
            }
        }
    }

    /**
     * Returns its argument unchanged, so fromHtml receives the formatted strings exactly as built.
     */
    private String passThrough(String text) {
        return text;
    }

    /**
     * Binds the items through PagerBinder, with a factory that makes a GuidePageHolder for each
     * page, and attaches the dot indicator. It then wires the previous and next controls. The
     * page-change listener keeps the previous, next and setup controls in step with the current
     * page, so setup appears only on the last page.
     */
    private void setupPager(View inflated, List<GuideItem> guideItems) {
        viewPager = (ViewPager) inflated.findViewById(R.id.pg_guide_view_pager);
        PagerBinder binder = new PagerBinder<>(viewPager);

        CircleIndicator indicator = (CircleIndicator) inflated.findViewById(R.id.guide_page_indicator);
        binder.setItems(guideItems, new HolderFactory() {
            @Override
            public PageHolder createHolder() {
                return newPageHolder();
            }

            public GuidePageHolder newPageHolder() {
                return new GuidePageHolder();
            }
        });
        indicator.setViewPager(viewPager);
        final View setupButton = inflated.findViewById(R.id.btn_setup);
        final View previousButton = inflated.findViewById(R.id.iv_previous);
        final View nextLayout = inflated.findViewById(R.id.layout_vp_next);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = viewPager.getCurrentItem();
                // At page 0 the click does nothing.
                if (currentPosition > 0) {
                    viewPager.setCurrentItem(currentPosition - 1);
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = viewPager.getCurrentItem();
                // With 3 pages the last index is 2 (3 - 1), so a click on page 2 does nothing.
                if (currentPosition < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
        });

        // The listener below reacts only to page changes, so a single page gets its final button
        // state here: only setup is visible.
        if (guideItems.size() == 1) {
            previousButton.setVisibility(View.GONE);
            nextLayout.setVisibility(View.GONE);
            setupButton.setVisibility(View.VISIBLE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With 3 pages, position 0 hides previous and shows next, and 1 shows both.
                // Position 2 shows previous and swaps next for setup.
                int childCount = viewPager.getAdapter().getCount();
                if (childCount > 1) {
                    if (position == 0) {
                        previousButton.setVisibility(View.GONE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                    }
                    if (position == (childCount - 1)) {
                        setupButton.setVisibility(View.VISIBLE);
                        nextLayout.setVisibility(View.GONE);
                    } else {
                        setupButton.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    previousButton.setVisibility(View.GONE);
                    nextLayout.setVisibility(View.GONE);
                    setupButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The result of readInfo on the directory goes with guideType to loadSteps, which fills the
     * fresh list. An empty list sends onCreate to its no-pages branch.
     */
    private List<GuideItem> loadGuideItems(File source) {
        List<GuideItem> list = new ArrayList<>();
        GuideDownloader.getInstance().loadSteps(GuideDownloader.getInstance().readInfo(source), list, source, guideType);
        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the launched screen, the activity closes only when no pager was built.
        // Pager screens stay open, already rewound to page 0 by completeSetup.
        if (viewPager == null && setupClicked) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The open event uses one label for the common layout and another for every other layout.
        // It fires on each onStart, including returns from the launched screen.
        String callType = "内置";
        if (layoutId == R.layout.pg_samsung_guide_common) {
            callType = "资源";
        }
        if (guideAction != null) {
            AnalyticsTracker.getInstance().trackEvent(this, "PGuide",
                    guideAction.packageName + "_" + guideAction.guideId + "_" + guideAction.type, "open-" + callType, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Setup sets setupClicked before calling completeSetup(true), so onResume can react on return.
     * Close logs its event and finishes through completeSetup(false).
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_setup) {
                if (guideAction != null) {
                    AnalyticsTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide",
                            guideAction.packageName + "_" + guideAction.guideId + "_" + guideAction.type, "setup", null);
                }
                setupClicked = true;
                completeSetup(true);
            } else if (v.getId() == R.id.close) {
                if (guideAction != null) {
                    AnalyticsTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide",
                            guideAction.packageName + "_" + guideAction.guideId + "_" + guideAction.type, "close", null);
                }
                completeSetup(false);
            }
        }
    }
}
