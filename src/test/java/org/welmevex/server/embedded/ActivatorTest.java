/*
 * Starts one Equinox framework from the conf folder for all tests, then points welmevex.config at
 * a settings file and restarts the embedded server bundle so it rereads them. Tests probe the HTTP
 * and HTTPS ports, captured output and failure causes; each restart sets its own settings rather
 * than relying on test order.
 */
package org.welmevex.server.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * Boots the shipped configuration, then restarts the bundle with each job's settings
 */
public class ActivatorTest {

	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static Bundle[] bundles;

	@BeforeClass
	public static void startFramework() throws Exception {
		// Standard output goes into the shared log buffer so tests can search what bundles print;
		// autoflush makes each println visible at once.
		System.setOut(new PrintStream(log, true));
		EclipseStarter.setInitialProperties(Collections.singletonMap("osgi.syspath", "target/dependency"));
		bundles = EclipseStarter.startup(new String[] { "-configuration", "conf", "-clean" }, null).getBundles();
	}

	private static Bundle bundle(String symbolicName) {
		return Arrays.stream(bundles).filter(b -> symbolicName.equals(b.getSymbolicName())).findFirst().get();
	}

	private static void restart(String... settings) throws Exception {
		// No settings selects the shipped file; otherwise each string becomes one line of
		// target/test.properties, so restart("") writes a single empty line and leaves no location
		// set.
		System.setProperty("welmevex.config", settings.length == 0 ? "conf/welmevex.properties"
				: Files.write(Paths.get("target/test.properties"), Arrays.asList(settings)).toString());
		// Stopping then starting makes the bundle read the settings again, since the configuration
		// reloads the file on every call.
		bundle("org.welmevex.server.embedded").stop();
		bundle("org.welmevex.server.embedded").start();
	}

	private static int get(String url) throws Exception {
		// Returns the status even for 404 rather than throwing, while a closed port throws
		// ConnectException.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test(expected = ConnectException.class)
	public void servesHttpUntilStopped() throws Exception {
		// Both an empty secure location and a set one must still leave HTTP serving on 8080.
		for (String secureLocation : new String[] { "", "https://localhost" }) {
			restart("repositoryLocation=http://localhost:8080", "secureRepositoryLocation=" + secureLocation);
			assertEquals(404, get("http://localhost:8080/"));
		}
		restart();
		assertEquals(404, get("http://localhost:8080/"));
		bundle("org.welmevex.server.embedded").stop();
		// With the bundle stopped the port is closed, so this socket throws the ConnectException
		// the test expects.
		new Socket("localhost", 8080);
	}

	@Test
	public void servesHttps() throws Exception {
		restart();
		assertEquals(404, get("https://localhost:8443/"));
	}

	@Test
	public void failsWithoutLocation() throws Exception {
		try {
			restart("");
			fail();
		} catch (BundleException e) {
			// The activator's error arrives as the cause of the BundleException thrown by start.
			assertEquals("No WelmeVex server location specified", e.getCause().getMessage());
		}
	}

	@Test(expected = ConnectException.class)
	public void keepsHttpWithoutHttpsOnSslSettingsError() throws Exception {
		restart("repositoryLocation=http://localhost:8080", "secureRepositoryLocation=https://localhost:8443",
				"secureRepositoryLocation.SSLKeyStore=missing.p12");
		assertTrue(log.toString().contains("Error while configuring SSL"));
		assertEquals(404, get("http://localhost:8080/"));
		// Opening 8443 must fail: HTTPS was dropped while HTTP kept serving.
		new Socket("localhost", 8443);
	}

	@Test
	public void logsThroughBundleLog4jProperties() throws Exception {
		log.reset();
		restart();
		assertTrue(log.toString().contains("Starting web server..."));
		assertTrue(log.toString().contains("HTTP service tracked"));
	}

	@Test
	public void jettyLoadsCustomizerFromFragment() throws Exception {
		Bundle jetty = bundle("org.eclipse.equinox.http.jetty");
		// The customizer class, loaded through the Jetty bundle, must report that bundle as its
		// owner, as a fragment attached to it would.
		assertEquals(jetty, FrameworkUtil.getBundle(jetty.loadClass(WelmeVexJettyCustomizer.class.getName())));
	}

}
