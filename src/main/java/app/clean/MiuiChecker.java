/*
 * Reports whether build.prop defines any one of three MIUI version or storage keys. A file that
 * cannot be read counts as not MIUI.
 */
package app.clean;

import java.io.IOException;

public final class MiuiChecker {

    public static boolean isMiui() {
        boolean result = false;
        try {
            final BuildProperties prop = BuildProperties.getInstance();
            result = prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException ignored) {
        }
        return result;
    }
}
