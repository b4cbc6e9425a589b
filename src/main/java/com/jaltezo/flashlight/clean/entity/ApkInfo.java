package com.jaltezo.flashlight.clean.entity;

import app.clean.JunkEntry;

/**
 * An APK file found by the scanner: the JunkEntry fields plus whether it is ticked and whether
 * the archive could not be read.
 */
public class ApkInfo extends JunkEntry {
    public boolean selected;
    public boolean damaged;

    public ApkInfo() {
        // ApkHelper.getApkInfo fills the fields after construction.
        super(null, null, null, 0);
    }
}
