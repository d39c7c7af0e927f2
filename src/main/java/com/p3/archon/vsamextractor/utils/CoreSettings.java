/*
 * Loads a classpath properties resource once, at construction, and answers each lookup with a
 * caller-supplied fallback.
 */
package com.p3.archon.vsamextractor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads a properties file from the classpath.
 */
public class CoreSettings
{
    private Properties properties = new Properties();

    public CoreSettings(String resourceName)
    {
	try (InputStream in = CoreSettings.class.getClassLoader().getResourceAsStream(resourceName)) {
	    // A missing resource leaves the properties empty, so every lookup returns its default.
	    if (in != null) {
		properties.load(in);
	    }
	} catch (IOException e) {
	    // The IOException is rethrown unchecked, so the constructor declares no exception.
	    throw new UncheckedIOException(e);
	}
    }

    public String getStringValue(String key, String defaultValue)
    {
	return properties.getProperty(key, defaultValue);
    }
}
