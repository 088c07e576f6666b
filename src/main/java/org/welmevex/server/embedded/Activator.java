/*
 * Starts and stops an embedded Jetty server through the Equinox Jetty configurator. start builds
 * one options dictionary: HTTP host and port come from the repository location, and HTTPS host,
 * port and SSL settings come from the secure repository location and its location properties.
 * Either part is switched off when its setup fails. If both locations are empty, start throws
 * before launching the server. After launch a service tracker is opened; stop closes it and stops
 * the server by the same name, so stop relies on start having set the tracker.
 */
package org.welmevex.server.embedded;

import config.LocationProperty;

import java.util.Dictionary;
import java.util.Hashtable;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.eclipse.equinox.http.jetty.JettyConstants;
import org.welmevex.core.lib.configuration.WelmeVexConfiguration;
import org.welmevex.core.lib.configuration.WelmeVexException;
import org.welmevex.core.lib.util.LocationsUtilFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jetty server bundle activator implementation
 */
public class Activator implements BundleActivator {

	/**
	 * Static, so the context and tracker are shared across instances; start sets them and stop
	 * clears them.
	 */
	private static BundleContext context;
	private static ServiceTracker tracker;

	static BundleContext getContext() {
		return context;
	}

	static Logger logger = LoggerFactory.getLogger(Activator.class);

	/*
	 * (non-Javadoc)
	 * @see	org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		String repoLocation = null;
		// Log4j is configured from a file inside the bundle before the first log call below.
		PropertyConfigurator.configure(bundleContext.getBundle().getEntry("resources/log4j.properties"));
		Dictionary<String, Object> options = new Hashtable<String, Object>();
		// Jetty is given the customizer's class name, not an instance; that customizer hands back
		// the context and connectors unchanged.
		options.put(JettyConstants.CUSTOMIZER_CLASS, WelmeVexJettyCustomizer.class.getName());
		// Any failure here turns HTTP off: repoLocation may stay null, so start can go on with
		// HTTPS alone.
		try {
			repoLocation = LocationsUtilFactory.getInstance().getLocationsUtil().getRepositoryLocation();
			logger.debug("No SSL encryption used. Repository location: " + repoLocation);
			URI repoURI = URI.createURI(repoLocation);
			// An empty context path serves content at the server root.
			options.put("context.path", "");
			options.put("http.enabled", Boolean.TRUE);
			options.put("http.host", repoURI.host());
			// EMF URI.port() returns a string, so a location without a numeric port throws here
			// and lands in the catch below.
			options.put("http.port", Integer.valueOf(repoURI.port()));
		} catch (Exception e) {
			options.put("http.enabled", Boolean.FALSE);
			logger.warn("HTTP not enabled", e);
		}
		String repoSecureLocation = LocationsUtilFactory.getInstance().getLocationsUtil().getSecureRepositoryLocation();
		// Start aborts only when both locations are null or ""; a location that was read but
		// failed to parse counts as non-empty here.
		if (isLocationEmpty(repoLocation) && isLocationEmpty(repoSecureLocation)) {
			throw new RuntimeException("No WelmeVex server location specified");
		}

		try {
			// Any non-empty secure location turns on HTTPS, whether or not HTTP was configured
			// above.
			if (!isLocationEmpty(repoSecureLocation)) {
				logger.debug("Using SSL encryption. Repository location: " + repoSecureLocation);
				URI secureRepoURI = URI.createURI(repoSecureLocation);
				options.put("https.enabled", Boolean.TRUE);
				options.put("https.host", secureRepoURI.host());
				options.put("https.port", Integer.valueOf(secureRepoURI.port()));
				LocationProperty[] locProperties = WelmeVexConfiguration
						.getLocationProperties("secureRepositoryLocation");
				for (LocationProperty locProperty : locProperties) {
					String propertyName = locProperty.getName();
					String propertyValue = locProperty.getValue();
					// Trust-store settings go into JVM-wide system properties rather than the
					// Jetty options, so they reach every SSL client in the process; store paths
					// are resolved through the configuration's absolute-path lookup.
					if ("SSLTrustStore".equals(propertyName)) {
						System.setProperty("javax.net.ssl.trustStore",
								WelmeVexConfiguration.getAbsoluteConfigFilePath(propertyValue));
					} else if ("SSLKeyStore".equals(propertyName)) {
						options.put("ssl.keystore", WelmeVexConfiguration.getAbsoluteConfigFilePath(propertyValue));
					} else if ("SSLTrustStorePassword".equals(propertyName)) {
						System.setProperty("javax.net.ssl.trustStorePassword", propertyValue);
					} else {
						// Other names are renamed for Jetty by getJettyPropertyName, e.g.
						// SSLAlgorithm becomes ssl.algorithm; unknown names pass through as given.
						options.put(getJettyPropertyName(propertyName), propertyValue);
					}
				}
				// Client certificates are requested but not required.
				options.put("ssl.wantclientauth", Boolean.TRUE);
			} else {
				options.put("https.enabled", Boolean.FALSE);
			}
		} catch (WelmeVexException | NumberFormatException exc) {
			// A WelmeVexException or a missing port turns HTTPS off here; system properties
			// already set stay set.
			options.put("https.enabled", Boolean.FALSE);
			logger.error("Error while configuring SSL", exc);
		}
		logger.debug("Starting web server...");
		// This server name must match the one passed to stopServer in stop.
		JettyConfigurator.startServer("WelmeVexHTTPServer", options);
		tracker = new HTTPServiceTracker(bundleContext);
		tracker.open();
	}

	private boolean isLocationEmpty(String location) {
		// Only null and the empty string count as empty; a blank string such as " " does not.
		if (location == null || "".equals(location)) {
			return true;
		}
		return false;
	}

	private String getJettyPropertyName(String welmeVexPropertyName) {
		if ("SSLAlgorithm".equals(welmeVexPropertyName)) {
			return "ssl.algorithm";
		} else if ("SSLKeyStorePassword".equals(welmeVexPropertyName)) {
			return "ssl.keypassword";
		} else if ("SSLKeyStoreType".equals(welmeVexPropertyName)) {
			return "ssl.keystoretype";
		} else if ("SSLPassword".equals(welmeVexPropertyName)) {
			return "ssl.password";
		} else {
			return welmeVexPropertyName;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		// The tracker is closed and released before the named server is stopped.
		tracker.close();
		tracker = null;
		JettyConfigurator.stopServer("WelmeVexHTTPServer");
	}

}
