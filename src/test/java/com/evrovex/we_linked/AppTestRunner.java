package com.evrovex.we_linked;

import com.evrovex.we_linked.stub.StubServer;

import com.evrovex.we_linked.utils.BaseHandler;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Robolectric with the backend stand-in: starts one StubServer per JVM on a free port and points the app at it
 * (system property welinked.server) before the app's classes load; tests reach it as StubServer.started. The server and httpclient stay outside the
 * sandbox, so tests see the server's state and the app gets httpclient 4.5 rather than android-all's old copy.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Each test class gets its own runner. The lock and the null check let only the first
		// runner start the server; every later one reuses it.
		synchronized (StubServer.class) {
			if (StubServer.started == null) {
				try {
					System.setProperty("welinked.server", StubServer.startOnFreePort().url());
				} catch (IOException e) {
					throw new InitializationError(e);
				}
			}
		}
	}

	/** The app's background thread (BaseHandler) outlives a test's loopers: each test starts it anew. */
	public static class Lifecycle extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			// Stopping the threads here makes the app create them again, bound to the new test's
			// loopers.
			BaseHandler.quitAllThread();
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Lifecycle.class;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages not acquired are loaded by the ordinary class loader, so static state such as
		// StubServer.started is the same object inside and outside the sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("com.evrovex.we_linked.stub")
				.doNotAcquirePackage("fi.iki.elonen")
				.build();
	}
}
