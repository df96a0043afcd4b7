/*
 * Mutable holder for one guide entry's display data: icon resource, level, id, title, summary, and
 * enabled and visible flags, each read and written through a plain getter and setter.
 */
package zenvafen.bluelightfilter.nightshift.settings;

public class GuideSettings {

    private int iconResId;
    private int level = 0;
    private int id;
    /**
     * Title and summary start as empty strings and level starts at 0, so a fresh instance returns
     * non-null text before any setter runs.
     */
    private String title = "";
    private String summary = "";
    private boolean enabled = false;
    /**
     * A new entry starts visible but not enabled until the setters change it.
     */
    private boolean visible = true;
    private boolean ready = false;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
