/*
 * Walks HelpActivity's pager with its previous, next and ok buttons, and checks which buttons show
 * and which index dot is checked on each of the three pages. The "swip_close" extra chooses
 * between two exits. Ok only finishes, returning to the caller. Swipe-close mode opens
 * NFMainActivity with FROM_HELP and stores "HAD_SHOWN_HELP_ACTIVITY" as false. Dots are compared
 * by the drawable resource each image was created from.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private HelpActivity open(boolean swipeClose) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        intent.putExtra("swip_close", swipeClose);
        // setup runs create, start and resume, so views and listeners are ready for clicks.
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    @Test
    public void buttonsAndDotsFollowThePageAndOkReturnsToTheCaller() {
        HelpActivity help = open(false);
        ViewPager pager = help.findViewById(R.id.viewpager);

        help.findViewById(R.id.tv_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The middle page shows previous and next and hides ok.
        assertButtons(help, true, true, false);
        assertCheckedDot(help, 1);

        help.findViewById(R.id.tv_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the last page ok takes the place of next.
        assertButtons(help, true, false, true);
        assertCheckedDot(help, 2);

        help.findViewById(R.id.tv_previous).performClick();
        help.findViewById(R.id.tv_previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Back on the first page only next remains.
        assertButtons(help, false, true, false);
        assertCheckedDot(help, 0);

        help.findViewById(R.id.tv_ok).performClick();
        assertTrue(help.isFinishing());
        // Null means ok started nothing and only finished the activity.
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void swipeCloseOpensTheMainScreenAndStoresHelpShownFalse() {
        HelpActivity help = open(true);
        help.findViewById(R.id.ib_pager_close).performClick();
        assertOpenedMainScreen(help);
        // The default is true, so reading false proves the value was written.
        assertFalse(PrefsHelper.getBoolean(help, "HAD_SHOWN_HELP_ACTIVITY", true));

        // Swiping onto the transparent page after the last one closes the guide the same way.
        help = open(true);
        ((ViewPager) help.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Index 3 lies past the three dotted pages, and moving there must exit just like the close
        // button.
        assertOpenedMainScreen(help);
    }

    private void assertOpenedMainScreen(HelpActivity help) {
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(NFMainActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 keeps a missing extra from passing as FROM_HELP.
        assertEquals(NFMainActivity.FROM_HELP, next.getIntExtra(NFMainActivity.EXTRA_FROM, 0));
        assertTrue(help.isFinishing());
    }

    private void assertButtons(HelpActivity help, boolean previous, boolean next, boolean ok) {
        assertEquals(previous, help.findViewById(R.id.tv_previous).getVisibility() == View.VISIBLE);
        assertEquals(next, help.findViewById(R.id.tv_next).getVisibility() == View.VISIBLE);
        assertEquals(ok, help.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
    }

    private void assertCheckedDot(HelpActivity help, int checked) {
        // One dot per real page, 0 to 2; the page after the last has no dot.
        int[] dots = {R.id.iv_pager_index_0, R.id.iv_pager_index_1, R.id.iv_pager_index_2};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = help.findViewById(dots[i]);
            // Drawable instances differ, so the check goes by the resource id each drawable was
            // created from.
            assertEquals(i == checked ? R.drawable.ic_pager_index_checked : R.drawable.ic_pager_index,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
