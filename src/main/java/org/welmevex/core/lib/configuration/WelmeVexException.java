package org.welmevex.core.lib.configuration;

/**
 * Error in the WelmeVex configuration
 */
public class WelmeVexException extends Exception {

	public WelmeVexException(String message, Throwable cause) {
		super(message, cause);
	}

}
