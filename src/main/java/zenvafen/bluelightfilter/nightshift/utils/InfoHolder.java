/*
 * Process-wide singleton holding two strings, both "empty" until some caller overwrites them.
 */
package zenvafen.bluelightfilter.nightshift.utils;

public class InfoHolder {
    public static InfoHolder instance = null;
    public String lastActivityName = "empty";
    public String pendingValue = "empty";
    public static InfoHolder getInstance() {
        if (instance == null) {
            instance = new InfoHolder();
        }
        return instance;
    }

}
