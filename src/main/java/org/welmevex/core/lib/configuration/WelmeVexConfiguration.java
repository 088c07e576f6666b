package org.welmevex.core.lib.configuration;

import config.LocationProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * WelmeVex settings, read anew from the file that the system property welmevex.config names
 */
public class WelmeVexConfiguration {

	public static Properties getProperties() throws WelmeVexException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("welmevex.config", ""))) {
			properties.load(in);
		} catch (IOException e) {
			throw new WelmeVexException("Cannot read the WelmeVex settings", e);
		}
		return properties;
	}

	/**
	 * @return each setting <code>locationName.Name</code> under its Name
	 */
	public static LocationProperty[] getLocationProperties(String locationName) throws WelmeVexException {
		Properties properties = getProperties();
		List<LocationProperty> locationProperties = new ArrayList<LocationProperty>();
		for (String name : properties.stringPropertyNames()) {
			if (name.startsWith(locationName + ".")) {
				locationProperties.add(new LocationProperty(name.substring(locationName.length() + 1),
						properties.getProperty(name)));
			}
		}
		return locationProperties.toArray(new LocationProperty[0]);
	}

	/**
	 * @return the path of an existing file, named relative to the settings file's folder
	 */
	public static String getAbsoluteConfigFilePath(String fileName) throws WelmeVexException {
		File file = new File(new File(System.getProperty("welmevex.config", "")).getParentFile(), fileName);
		if (!file.isFile()) {
			throw new WelmeVexException("No such file: " + file, null);
		}
		return file.getAbsolutePath();
	}

}
