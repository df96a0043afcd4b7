/*
 * Opens the shared preferences file named after the package plus "_preferences", the same name the
 * platform's default preferences use, so code that uses either one reaches the same data.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store, under the default preferences name. MODE_MULTI_PROCESS makes
 * each lookup reload the file when another process, such as the services', has written it.
 */
public class MultiprocessPreferences {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }
}
