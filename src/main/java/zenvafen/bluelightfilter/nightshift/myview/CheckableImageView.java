/*
 * A CompoundButton whose drawable state includes state_checked while it is checked, so a
 * state-list drawable can switch images. setChecked refreshes that state when the value changes,
 * and drawableStateChanged then redraws the view.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckableImageView extends CompoundButton {
    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context) {
        super(context);
    }


    @Override
    public void setChecked(boolean checked) {
        boolean oldIsChecked = this.isChecked();
        super.setChecked(checked);  // will set isChecked to new value
        // Refreshing only on a real change avoids rebuilding the drawable state when the same
        // value is set again.
        if (checked != oldIsChecked) {
            refreshDrawableState();
        }
    }


    private static final int[] checkedStateArray = {
            android.R.attr.state_checked
    };

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1); // one more
        // space for the new state
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateArray);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
