/*
 * Maps a stored language index to a Locale and applies it to resources in one of two ways: by
 * changing a context's own configuration in place, or by making a new context with that
 * configuration. setLanguage stores the index under "language_index" and applies it at once.
 * getLanguageIndex returns -1 when nothing is stored, and getLocale turns -1 into the device
 * language. isEnglish and isRtl read the locale the context's resources hold now, so their answers
 * follow the last language applied to that context.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

/**
 * The languages offered in Settings. An index points into languages and locales alike; -1, or any
 * index outside them, means the device's own language.
 */
public class LocaleHelper {
    /**
     * Names in their own language, in the same order as locales. A new language has to go into
     * both arrays at the same index.
     */
    public static final String[] languages = {"English", "简体中文", "繁體中文", "Русский", "한국어",
            "Español", "العربية", "עברית", "فارسی", "اردو"};
    private static final Locale[] locales = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE, new Locale("ru"), Locale.KOREAN, new Locale("es"),
            new Locale("ar"), new Locale("iw"), new Locale("fa"), new Locale("ur")};

    private static Locale getLocale(int languageIndex) {
        // An index from 0 to 9 picks its locale; -1, 10 or any other value falls through to the
        // device language.
        if (languageIndex >= 0 && languageIndex < locales.length) {
            return locales[languageIndex];
        }
        // Resources.getSystem gives the device configuration rather than the app's, so an earlier
        // applyLanguage does not feed back into this fallback.
        return Resources.getSystem().getConfiguration().locale;
    }

    public static void setLocale(Context context, int languageIndex) {
        applyLanguage(context, languageIndex);
    }

    /**
     * Puts the language on the context's own resources, so strings read from it afterwards are in
     * that language.
     */
    public static void applyLanguage(Context context, int languageIndex) {
        Resources resources = context.getResources();
        // A copy, so the locale is set on a new object rather than on the one the resources hand
        // out.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(getLocale(languageIndex));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * For attachBaseContext: a context like the given one whose resources are in that language.
     */
    public static Context createLocaleContext(Context context, int languageIndex) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(languageIndex));
        // The given context keeps its language; only the returned one carries the new locale.
        return context.createConfigurationContext(config);
    }

    public static void setLanguage(Context context, int languageIndex) {
        PrefsHelper.putInt(context, "language_index", languageIndex);
        applyLanguage(context, languageIndex);
    }

    public static int getLanguageIndex(Context context) {
        return PrefsHelper.getInt(context, "language_index", -1);
    }

    public static boolean isEnglish(Context context) {
        // Compares the language code alone, so English with any country counts.
        return TextUtils.equals(context.getResources().getConfiguration().locale.getLanguage(), "en");
    }

    public static boolean isRtl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Of the offered languages, indexes 6 to 9 give a right-to-left layout.
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
