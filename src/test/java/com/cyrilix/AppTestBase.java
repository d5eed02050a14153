/*
 * Gives every test a fresh engine log, a way to start the activity either on its registration
 * screen or behind it, reflective access to the activity's private members, and a trap that turns
 * System.exit into a recorded status. Tests call launch or launchBehindRegistration first, since
 * call and endApp work on the activity stored there.
 */
package com.cyrilix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts StudyAppActivity as Android does, reads the engine stand-in's record of calls, and traps
 * the System.exit(0) that ends the process in onDestroy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Read once, when the class loads; STUDYLIB_LOG must be set, or Paths.get fails and no
	 * subclass test can run.
	 */
	static final Path ENGINE_LOG = Paths.get(System.getenv("STUDYLIB_LOG"));

	ActivityController<StudyAppActivity> controller;
	StudyAppActivity activity;

	@Before
	public void clearEngineLog() throws IOException {
		Files.deleteIfExists(ENGINE_LOG);
	}

	/** Ends the app as its process would, unless the test has ended it already. */
	@After
	public void endApp() throws Exception {
		// If m_appContext is no longer this activity, the test has already ended the app and a
		// second destroy is skipped. The destroy runs under the trap because ending the app calls
		// System.exit.
		if (activity != null && staticField("m_appContext") == activity) {
			exitStatus(() -> controller.destroy());
		}
	}

	StudyAppActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(StudyAppActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Starts the app behind registration, by the activity's own startMapApp, as a successful registration does. */
	StudyAppActivity launchBehindRegistration() throws Exception {
		launch(null);
		call("startMapApp", new Class<?>[] { Bundle.class }, (Object) null);
		idle();
		return activity;
	}

	/** Runs what the main looper has due, frames and short delays included. */
	static void idle() {
		// In paused looper mode this moves the clock 100 ms ahead, so tasks posted with delays of
		// up to 100 ms run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static int serverPort() throws IOException {
		// URL.getPort answers -1 when the string names no port.
		return new URL(RuntimeEnvironment.getApplication().getString(R.string.url_server)).getPort();
	}

	static List<String> engineCalls() throws IOException {
		return Files.exists(ENGINE_LOG) ? Files.readAllLines(ENGINE_LOG) : Collections.<String> emptyList();
	}

	/** Calls a method of StudyAppActivity (static ones as the engine does, by reflection) on the test's activity. */
	Object call(String name, Class<?>[] types, Object... args) throws Exception {
		// getDeclaredMethod finds only methods declared by StudyAppActivity itself, private ones
		// included; for a static method, invoke ignores the activity.
		Method method = StudyAppActivity.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(activity, args);
	}

	static Object staticField(String name) throws Exception {
		Field field = StudyAppActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver works only for static fields.
		return field.get(null);
	}

	/** Runs the action with System.exit trapped; answers the status that exit was asked for with, or null. */
	static Integer exitStatus(ThrowingRunnable action) throws Exception {
		ExitTrap trap = new ExitTrap();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(trap);
		try {
			action.run();
		} catch (SecurityException e) {
			// the trapped exit
		} finally {
			// Restored even when the action throws something else, so a failing test does not
			// leave exits trapped for the tests after it.
			System.setSecurityManager(previous);
		}
		return trap.status;
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static class ExitTrap extends SecurityManager {
		Integer status;

		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}
}
