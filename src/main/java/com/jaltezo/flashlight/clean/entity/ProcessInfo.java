package com.jaltezo.flashlight.clean.entity;

import android.graphics.drawable.Drawable;

/**
 * A running app found by ProcessUtils. Size is its private memory in bytes; label is its app
 * name. ProcessUtils marks each one active, which is the selection that a boost kills.
 */
public class ProcessInfo {
    private long size;
    private String label;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getMemorySize() {
        return getSize();
    }

    public String getName() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setActive(boolean active) {
        this.selected = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
