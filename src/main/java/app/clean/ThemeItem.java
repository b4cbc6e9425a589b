/*
 * Holds one theme: its background and icon drawable names and a display name. ThemeAdapter uses
 * the background name as the theme id.
 */
package app.clean;

public class ThemeItem {
    private String background;
    private String icon;
    private String name;

    public ThemeItem(String background, String icon, String name) {
        this.background = background;
        this.icon = icon;
        this.name = name;
    }

    public String getBackground() {
        return background;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }


    /**
     * Leaves all three fields null.
     */
    public ThemeItem() {
    }
}
