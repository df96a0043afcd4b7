/*
 * Holds process-wide flags and timestamps in one lazily created instance. Its public fields are
 * read and written directly, and nothing here stores them.
 */
package zenvafen.bluelightfilter.nightshift.prefs;

public class AppState {
    private static AppState instance;

    public long lastCheckTime = 0;
    public long lastShowTime = 0;
    public boolean enabled = true;
    public boolean pending = false;
    public boolean shown = false;
    public boolean firstLaunch = true;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
