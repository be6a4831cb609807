/*
 * Detects the EMUI ROM by checking whether a key exists in the system build.prop file. BuildProp
 * loads the whole file into a Properties object, and hasBuildProperty returns true when any of the
 * requested keys is present. Nothing is cached, so every check reads the file again.
 */
package com.brilazo.bittrex.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class RomUtils {

    public static boolean isEmui() {
        return hasBuildProperty("ro.build.version.emui");
    }

    /**
     * Returns false for no arguments. Only the presence of a key matters, not its value.
     */
    private static boolean hasBuildProperty(final String... properties) {
        if (properties == null || properties.length == 0) {
            return false;
        }
        try {
            final BuildProp prop = BuildProp.getInstance();
            for (final String property : properties) {
                if (prop.getProperty(property) != null) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private static final class BuildProp {
        private final Properties properties;

        private BuildProp() throws IOException {
            properties = new Properties();
            // Environment.getRootDirectory() is the system partition, so the file read is
            // build.prop in that directory, and the finally block closes it even when load fails.
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }

        public String getProperty(final String name) {
            return properties.getProperty(name);
        }

        public static BuildProp getInstance() throws IOException {
            return new BuildProp();
        }
    }
}
