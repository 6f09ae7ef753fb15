/*
 * Runs the AppLauncher test class through JUnit from a plain main method, prints each failure's
 * trace, and exits with status 0 on success or 1 otherwise.
 */
package com.evrovex.we_linked;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app (AppLauncher in Robolectric, against the backend stand-in) outside the test suite. */
public class RunApp {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(AppLauncher.class);
		for (Failure f : r.getFailures())
			System.out.println("[app] FAILED: " + f.getTrace());
		// Robolectric leaves a non-daemon main thread running: exit, or the JVM never ends
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
