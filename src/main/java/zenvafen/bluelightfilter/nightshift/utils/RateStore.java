/*
 * Writes an int rate state through PrefsHelper, using the context given at construction. It has no
 * getter, so this class only ever writes.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

/**
 * Keeps the rate state in the app's preferences under "rate_state".
 */
public class RateStore {
    /**
     * Kept for every later setState call.
     */
    private Context context;

    public RateStore(Context context) {
        this.context = context;
    }

    public void setState(int state) {
        PrefsHelper.putInt(context, "rate_state", state);
    }
}
