/*
 * Loads the system build properties file once per instance and answers key lookups from it, with a
 * default for missing keys.
 */
package com.brivovex.sdk.union.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The system build properties (/system/build.prop). */
public class BuildProperties {
    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        // Environment.getRootDirectory is the system partition, so this opens its build.prop.
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // The stream closes even when load fails, and the IOException then reaches the caller
            // of newInstance.
            in.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }
}
