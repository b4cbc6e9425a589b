package com.jaltezo.flashlight.clean.entity;

import android.graphics.drawable.Drawable;

/**
 * A running app found by ProcessUtils. Memory size is its private memory in bytes; label is its
 * app name. ProcessUtils marks each one selected, which is the selection that a boost kills.
 */
public class ProcessInfo {
    /**
     * In bytes, 0 until set. 52428800 is 50 MB.
     */
    private long memorySize;
    private String label;
    /**
     * Null until set.
     */
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public long getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    public String getLabel() {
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
