/*
 * Tracks every HttpService registered in the framework, logging each as it appears before the
 * default tracking returns the service object.
 */
package org.welmevex.server.embedded;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the OSGi HTTP service that the started web server registers
 */
public class HTTPServiceTracker extends ServiceTracker<HttpService, HttpService> {

	static Logger logger = LoggerFactory.getLogger(HTTPServiceTracker.class);

	public HTTPServiceTracker(BundleContext context) {
		// A null customizer makes this tracker its own customizer, so addingService below runs for
		// each service.
		super(context, HttpService.class, null);
	}

	@Override
	public HttpService addingService(ServiceReference<HttpService> reference) {
		logger.info("HTTP service tracked: " + reference);
		return super.addingService(reference);
	}

}
