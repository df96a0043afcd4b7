/*
 * Checks that DrawPermissionGuideActivity starts its guide animation once set up and finishes when
 * its root layout is clicked.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenvafen.bluelightfilter.nightshift.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawPermissionGuideActivityTest {

    @Test
    public void playsTheGuideAndATapClosesIt() {
        DrawPermissionGuideActivity guide = Robolectric.buildActivity(DrawPermissionGuideActivity.class).setup().get();
        ImageView image = guide.findViewById(R.id.iv_guide);
        // The cast fails with ClassCastException if the guide image holds some other kind of
        // drawable.
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());

        guide.findViewById(R.id.ly_root).performClick();
        assertTrue(guide.isFinishing());
    }
}
