/*
 * Hands out one shared factory whose getLocationsUtil builds a new, fieldless LocationsUtil on
 * every call.
 */
package org.welmevex.core.lib.util;

/**
 * Gives the {@link LocationsUtil}
 */
public class LocationsUtilFactory {

	private static final LocationsUtilFactory instance = new LocationsUtilFactory();

	public static LocationsUtilFactory getInstance() {
		return instance;
	}

	public LocationsUtil getLocationsUtil() {
		return new LocationsUtil();
	}

}
