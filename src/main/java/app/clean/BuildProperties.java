/*
 * Loads the system build.prop file from the device's root directory into a Properties table and
 * answers key lookups from it. A key that is absent returns the given default. Each getInstance
 * call creates a new object and reads the file again.
 */
package app.clean;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {

    private final Properties properties;

    private BuildProperties() throws IOException {
        properties = new Properties();
        // An unreadable file surfaces as an IOException from getInstance; the stream is closed
        // either way.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }
}
