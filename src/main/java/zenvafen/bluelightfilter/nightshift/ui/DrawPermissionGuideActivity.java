/*
 * Shows a layout whose image plays a frame animation, and closes itself when any part of the root
 * layout is tapped.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zenvafen.bluelightfilter.nightshift.BaseActivity;
import zenvafen.bluelightfilter.nightshift.R;

public class DrawPermissionGuideActivity extends BaseActivity {

    private ImageView guideImage;
    private LinearLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.layout_draw_permission_guide;
    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ly_root);
        guideImage = (ImageView) findViewById(R.id.iv_guide);
    }

    @Override
    public void initData() {
        // Tapping anywhere on the root layout finishes the activity, so no separate dismiss button
        // is needed.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The drawable is set first and then cast to AnimationDrawable to start it, so this
        // resource must be an animation list or the cast throws ClassCastException.
        guideImage.setImageResource(R.drawable.bg_draw_permission);
        ((AnimationDrawable)guideImage.getDrawable()).start();
    }
}
