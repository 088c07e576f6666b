package org.welmevex.server.embedded;

import java.util.Dictionary;

import org.eclipse.equinox.http.jetty.JettyCustomizer;

/**
 * A Jetty customizer that leaves the context and connectors unchanged.
 */
public class WelmeVexJettyCustomizer extends JettyCustomizer {

	/**
	 * @see org.eclipse.equinox.http.jetty.JettyCustomizer#customizeContext(java.lang.Object,
	 *      java.util.Dictionary)
	 */
	@Override
	public Object customizeContext(Object context, Dictionary settings) {
		// Each hook returns the object it was given and ignores settings, so Jetty keeps the
		// context and connectors exactly as it built them.
		return context;
	}

	/**
	 * @see org.eclipse.equinox.http.jetty.JettyCustomizer#customizeHttpConnector(java.lang.Object,
	 *      java.util.Dictionary)
	 */
	@Override
	public Object customizeHttpConnector(Object connector, Dictionary settings) {
		return connector;
	}

	/**
	 * @see org.eclipse.equinox.http.jetty.JettyCustomizer#customizeHttpsConnector(java.lang.Object,
	 *      java.util.Dictionary)
	 */
	@Override
	public Object customizeHttpsConnector(Object connector, Dictionary settings) {
		return connector;
	}

}
