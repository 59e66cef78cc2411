package com.syvitra.yamb;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, taking org.apache.http from the class path, where httpclient stands first (pom.xml):
 * android-all's older SSLSocketFactory, which httpclient 4.5 cannot use, would otherwise stop https.
 */
public class HttpsRunner extends RobolectricTestRunner {

	public HttpsRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the class named too, since Robolectric's sandbox cache tells configurations apart by classes alone
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
