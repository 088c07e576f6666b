package org.welmevex.core.lib.util;

import org.welmevex.core.lib.configuration.WelmeVexConfiguration;
import org.welmevex.core.lib.configuration.WelmeVexException;

/**
 * The WelmeVex server locations in the settings, each null where none is set
 */
public class LocationsUtil {

	public String getRepositoryLocation() throws WelmeVexException {
		return WelmeVexConfiguration.getProperties().getProperty("repositoryLocation");
	}

	public String getSecureRepositoryLocation() throws WelmeVexException {
		return WelmeVexConfiguration.getProperties().getProperty("secureRepositoryLocation");
	}

}
