/*
 * Holds one junk item found by a scan: its path, display label, icon and size, as public mutable
 * fields.
 */
package app.clean;

import android.graphics.drawable.Drawable;

public class JunkEntry {
    public long size;
    public String path;
    public String label;
    public Drawable icon;

    public JunkEntry(String path, String label, Drawable icon, long size) {
        this.size = size;
        this.path = path;
        this.label = label;
        this.icon = icon;
    }
}
