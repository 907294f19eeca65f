/*
 * Extends Robolectric's class-loader configuration with exclusions, so the sandbox loads the
 * Apache HTTP classes from the test class path. Test classes use it by naming this runner in
 * @RunWith.
 */
package com.jalmelio.client.samsung2client;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the Apache HTTP client (org.apache.http) taken from the test class
 * path, where httpclient 4.5.14 comes before android-all (pom.xml), as on the old Android the app
 * targets, whose platform carried the whole client. Robolectric's sandbox otherwise reads those
 * classes from android-all first, whose 22 leftover org.apache.http classes (SSLSocketFactory
 * among them) do not fit httpclient's: an https request through DefaultHttpClient then fails
 * with IncompatibleClassChangeError.
 */
public class HostTestRunner extends RobolectricTestRunner {
	/**
	 * Takes the test class the way JUnit passes it to every runner.
	 */
	public HostTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Starts from the configuration Robolectric builds for this method, so every other setting
	 * stays as it would be.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class named as well: Robolectric tells sandboxes apart by the classes not acquired,
		// not by the packages, and would otherwise reuse another runner's sandbox
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
