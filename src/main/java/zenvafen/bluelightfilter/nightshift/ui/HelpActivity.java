/*
 * Runs a help pager of three pages, whose Previous, Next and OK buttons and dot indicator follow
 * the page being shown. initViews reads the "swip_close" extra and finds the views; initData then
 * builds the pages, attaches the adapter and listeners and logs analytics events, so it relies on
 * the fields initViews sets. Button taps and swipes both reach onPageSelected, which keeps
 * currentPage, the visible buttons and the indicator in step. When swipeClose is true, a fourth,
 * transparent page is appended, and reaching it closes the guide and opens NFMainActivity through
 * exitHelp; otherwise closing only finishes the activity.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zenvafen.bluelightfilter.nightshift.BaseActivity;
import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;

public class HelpActivity extends BaseActivity {

    /**
     * Page views in display order; the adapter serves these same instances, so its count is 3, or
     * 4 when swipeClose adds the transparent page.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private TextView previousButton, nextButton, okButton;
    /**
     * One dot per real page; its length of 3 bounds the Next button and makes index 2 the last
     * real page.
     */
    private ImageView[] indexIcons = new ImageView[3];
    private boolean showFirstTag = false;
    //是否在指引关闭的时候切换activity
    private boolean swipeClose = false;
    /**
     * Index of the page being shown; both button handlers write it, and onPageSelected then
     * overwrites it with the pager's actual position.
     */
    private int currentPage = 0;
    private Bitmap pendingBitmapFirst, pendingBitmapSecond;

    /**
     * Adds and removes the prebuilt views from pageViews instead of inflating new ones, so each
     * page's view object is also the key that isViewFromObject compares.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void initViews() {
        // Must be read before inflatePages runs, because it decides whether the transparent
        // closing page is appended.
        swipeClose = getIntent().getBooleanExtra("swip_close", false);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indexIcons[0] = (ImageView) findViewById(R.id.iv_pager_index_0);
        indexIcons[1] = (ImageView) findViewById(R.id.iv_pager_index_1);
        indexIcons[2] = (ImageView) findViewById(R.id.iv_pager_index_2);
        indexLayout = (LinearLayout) findViewById(R.id.ly_index);
        previousButton = (TextView) findViewById(R.id.tv_previous);
        nextButton = (TextView) findViewById(R.id.tv_next);
        okButton = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    public void initData() {
        // The new-user event is logged only when NFMainActivity.isNewUser is set; the next event
        // is logged on every entry.
        if (NFMainActivity.isNewUser) {
            AnalyticsLogger.logEvent(this, "新用户流失率", "进入帮助页面", "");
        }

        AnalyticsLogger.logEvent(this, "引导页面通过率", "结束", "");
        showFirstTag = getIntent().getBooleanExtra("show_first_tag", false);
        // Pages must exist before setupViewPager attaches the adapter, which reads
        // pageViews.size() as its count.
        inflatePages();
        setupViewPager();
        // The close button logs the new-user event first, then closes the guide the same way OK
        // does.
        findViewById(R.id.ib_pager_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NFMainActivity.isNewUser) {
                    AnalyticsLogger.logEvent(HelpActivity.this, "新用户流失率", "进入月亮页面", "");
                }
                exitHelp();
            }
        });
        // The starting state matches page 0, where only Next is visible.
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0, so a tap on the first page leaves the pager where it is: 0 - 1 =
                // -1 becomes 0.
                currentPage--;
                if (currentPage < 0) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage, true);
                if (currentPage == 0) {
                    showFirstPageButtons();
                } else {
                    showMiddlePageButtons();
                }
            }
        });
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is indexIcons.length (3), which is the transparent page's index
                // when swipeClose is set; Next is hidden on page 2, so a tap normally goes from 1
                // to 2 and shows OK.
                currentPage++;
                if (currentPage >= indexIcons.length) {
                    currentPage = indexIcons.length;
                }
                viewPager.setCurrentItem(currentPage, true);
                if (currentPage == indexIcons.length - 1) {
                    showLastPageButtons();
                } else {
                    showMiddlePageButtons();
                }
            }
        });
        okButton.setVisibility(View.GONE);
        // OK appears only on the last real page.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitHelp();
            }
        });
    }

    /**
     * Each page gets one of these three button sets: the first page hides Previous and OK, middle
     * pages hide OK, and the last page swaps Next for OK.
     */
    private void showLastPageButtons() {
        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showFirstPageButtons() {
        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    private void showMiddlePageButtons() {
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }


    private void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Syncs currentPage with swipes, so the next button tap counts from the page
                // actually shown.
                currentPage = position;
                if (currentPage == 0) {
                    showFirstPageButtons();
                } else if (currentPage == indexIcons.length - 1) {
                    showLastPageButtons();
                } else {
                    showMiddlePageButtons();
                }
                // With swipeClose there are four pages: positions 0–2 update the dots, and
                // position 3 closes the guide instead, because indexIcons has no entry 3 and
                // updateIndicator would throw ArrayIndexOutOfBoundsException.
                if (swipeClose) {
                    if (position < pageViews.size() - 1) {
                        updateIndicator(position);
                    } else if (position == pageViews.size() - 1) {
                        // Swiping onto the trailing transparent page closes the guide
                        AnalyticsLogger.logEvent(HelpActivity.this, pageName, "引导页面通过率", "结束");
                        AnalyticsLogger.logEvent(HelpActivity.this, "新用户流失率", "进入月亮页面", "");
                        exitHelp();
                    }
                } else {
                    updateIndicator(position);
                }

                // Logs one event for each page a new user visits, with the position appended to
                // the label; for example, page 1 gives a label ending in "1".
                if (NFMainActivity.isNewUser) {
                    AnalyticsLogger.logEvent(HelpActivity.this, "新用户流失率", "帮助页面" + position, "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void inflatePages() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the root's layout params from the XML are not kept; the
        // ViewPager supplies its own when instantiateItem adds each view.
        View view = layoutInflater.inflate(R.layout.layout_help_1, null);

        View view2 = layoutInflater.inflate(R.layout.layout_help_2, null);
        View view3;
        TextView help1Title = (TextView) view.findViewById(R.id.tv_title);
        TextView help2Title = (TextView) view2.findViewById(R.id.tv_title);
        TextView help1Content = (TextView) view.findViewById(R.id.tv_content1);
        TextView help2Content = (TextView) view2.findViewById(R.id.tv_content1);
        // Each body text joins two string resources with a single space.
        help1Content.setText(getString(R.string.help1_content_1) + " " + getString(R.string.help1_content_2));
        help2Content.setText(getString(R.string.help2_content_1) + " " + getString(R.string.help2_content_2));
        // Alignment uses absolute RIGHT or LEFT gravity, chosen by LocaleHelper.isRtl, rather than
        // relative START or END.
        if (LocaleHelper.isRtl(this)) {
            help1Title.setGravity(Gravity.RIGHT);
            help2Title.setGravity(Gravity.RIGHT);
            help1Content.setGravity(Gravity.RIGHT);
            help2Content.setGravity(Gravity.RIGHT);
        } else {
            help1Title.setGravity(Gravity.LEFT);
            help2Title.setGravity(Gravity.LEFT);
            help1Content.setGravity(Gravity.LEFT);
            help2Content.setGravity(Gravity.LEFT);
        }

        // English locales, and Spanish with country "mx", get the alternate third page, which is
        // used as inflated with no gravity changes; every other locale gets the standard page with
        // RTL-aware alignment.
        boolean useEnglishLayout = LocaleHelper.isEnglish(this) || (TextUtils.equals(languageCode, "es") && TextUtils.equals(countryCode, "mx"));
        if (useEnglishLayout) {
            view3 = layoutInflater.inflate(R.layout.layout_help_3_en, null);
        } else {
            view3 = layoutInflater.inflate(R.layout.layout_help_3, null);
            TextView help3Title = (TextView) view3.findViewById(R.id.tv_title);
            TextView help3Content = (TextView) view3.findViewById(R.id.tv_content);
            if (LocaleHelper.isRtl(this)) {
                help3Title.setGravity(Gravity.RIGHT);
                help3Content.setGravity(Gravity.RIGHT);
            } else {
                help3Title.setGravity(Gravity.LEFT);
                help3Content.setGravity(Gravity.LEFT);
            }
        }

        // An empty page with a transparent background; it is added only when swipeClose is true,
        // as the swipe target that triggers exitHelp.
        View transparent = new View(this);
        transparent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        pageViews.add(view);
        pageViews.add(view2);
        pageViews.add(view3);
        if (swipeClose) pageViews.add(transparent);
    }


    /**
     * Resets all three dots to unchecked, then checks the one at position, so position must be
     * 0–2.
     */
    private void updateIndicator(int position) {
        for (ImageView imageView : indexIcons) {
            imageView.setImageResource(R.drawable.ic_pager_index);
        }
        indexIcons[position].setImageResource(R.drawable.ic_pager_index_checked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingBitmapFirst != null) {
            pendingBitmapFirst.recycle();
        }
        if (pendingBitmapSecond != null) {
            pendingBitmapSecond.recycle();
        }
    }


    private void exitHelp() {
        // In swipeClose mode the guide opens NFMainActivity tagged with FROM_HELP and stores false
        // under "HAD_SHOWN_HELP_ACTIVITY" before finishing; otherwise it only finishes.
        if (swipeClose) {
            Intent intent = new Intent(HelpActivity.this, NFMainActivity.class);
            intent.putExtra(NFMainActivity.EXTRA_FROM, NFMainActivity.FROM_HELP);
            startActivity(intent);
            PrefsHelper.putBoolean(HelpActivity.this, "HAD_SHOWN_HELP_ACTIVITY", false);
            finish();
        } else {
            finish();
        }
    }
}
