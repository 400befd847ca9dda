/*
 * Runs the session test through JUnitCore so that the Robolectric runner sets up the Android
 * environment. The session then feeds each line of standard input to a Host until input ends.
 */
package com.meldelia.seabattle;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/** The start: boots the app under Robolectric and plays the typed lines of standard input. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(Launcher.class);
		for (Failure f : r.getFailures()) System.out.println(f.getTrace());
		// The exit code is 0 only when the session passed; each failure's trace is printed first.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		Host h = new Host();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String l; (l = in.readLine()) != null; ) {
			try {
				// A line that throws prints an error line, and the session goes on with the next
				// one.
				h.line(l);
			} catch (Exception e) {
				System.out.println("error " + e);
			}
		}
	}
}
