package app.clean;

/**
 * A board shortcut: icon is a drawable resource name looked up with getIdentifier, name the label.
 */
public class FeatureItem {
    private String icon;
    private String name;

    /**
     * Neither value is checked here. An icon name with no matching drawable gives 0 from
     * getIdentifier.
     */
    public FeatureItem(String icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
