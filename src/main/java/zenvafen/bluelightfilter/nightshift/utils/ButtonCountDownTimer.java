/*
 * Counts down on a dialog button. While it runs, the button label shows the setup text followed by
 * the seconds left; when time runs out, both buttons are enabled and the first button's label and
 * background are restored.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import zenvafen.bluelightfilter.nightshift.R;

class ButtonCountDownTimer extends CountDownTimer {
    final Button button;
    final Context context;
    final Button secondButton;
    final AutoStartPermissionHelper helper;

    ButtonCountDownTimer(AutoStartPermissionHelper helper, long millisInFuture, long countDownInterval, Button button, Context context, Button secondButton) {
        super(millisInFuture, countDownInterval);
        this.helper = helper;
        this.button = button;
        this.context = context;
        this.secondButton = secondButton;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (this.button != null) {
            // Integer division floors the seconds, so 4999 ms remaining shows "4". A null button
            // is skipped.
            this.button.setText((context.getString(R.string.go_to_setup)) + "    " + (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (this.button != null) {
            // This is the only place in the timer that enables the buttons, so they keep whatever
            // state the caller set until the full time has elapsed.
            this.button.setEnabled(true);
            this.button.setBackgroundResource(R.drawable.reminder_off_dialog_btn_bg_theme_color);
            this.button.setText(context.getString(R.string.go_to_setup));
        }
        if (secondButton != null) {
            secondButton.setEnabled(true);
        }
    }

}
