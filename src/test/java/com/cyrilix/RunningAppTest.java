/*
 * Starts the app past registration and checks how the activity and StudyAppSurface pass work to
 * the engine: the surface's size and bitmap, redraws, touches, keys, the lifecycle, the battery,
 * the accelerometer and the teardown in onDestroy. The checks read the engine log, whose lines
 * name an engine call followed by its arguments, or else the Android shadows and the activity's
 * static fields.
 */
package com.cyrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class RunningAppTest extends AppTestBase {

	private View surface() throws Exception {
		// m_surface is a static field of the activity, so it is read by reflection; it is null
		// after destroy.
		return (View) staticField("m_surface");
	}

	private void key(int action, int keyCode, int metaState) {
		// Down time, event time and the repeat count are 0; only the action, the key code and the
		// meta state matter here.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, metaState));
	}

	private SensorManager sensorManagerWithAccelerometer() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric starts with no sensors, so the accelerometer is added only where a test
		// needs one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sensors;
	}

	@Test
	public void startBehindRegistrationRunsTheEngineFullScreen() throws Exception {
		launchBehindRegistration();
		View surface = surface();
		View window = activity.getWindow().getDecorView();
		assertTrue(surface.getWidth() > 0);
		// The surface fills the whole window, and setBitmap received exactly these dimensions
		// because onSizeChanged creates m_bitmap at the view's size.
		assertEquals(window.getWidth(), surface.getWidth());
		assertEquals(window.getHeight(), surface.getHeight());
		assertTrue(engineCalls().toString(), engineCalls().containsAll(Arrays.asList(
				"setBitmap " + surface.getWidth() + " " + surface.getHeight(), "startApp")));
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		int uiFlags = activity.findViewById(android.R.id.content).getSystemUiVisibility();
		assertTrue((uiFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void redrawShowsThatPartOfTheEnginesBitmap() throws Exception {
		launchBehindRegistration();
		// Filling the engine's bitmap red shows nothing until redraw copies part of it into the
		// surface's screen bitmap.
		StudyAppSurface.m_bitmap.eraseColor(Color.RED);
		call("redraw", new Class<?>[] { int[].class }, (Object) new int[] { 10, 20, 30, 40 });
		idle();

		View surface = surface();
		Bitmap screen = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		surface.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(10, 20));
		assertEquals(Color.RED, screen.getPixel(29, 39));
		// The rectangle is left, top, right and bottom, with right and bottom excluded: (29, 39)
		// is its last pixel, (30, 40) lies just outside it, and (5, 5) was never copied.
		assertNotEquals(Color.RED, screen.getPixel(30, 40));
		assertNotEquals(Color.RED, screen.getPixel(5, 5));
	}

	@Test
	public void touchesReachTheEngine() throws Exception {
		launchBehindRegistration();
		View surface = surface();
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 55, 66, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 57, 68, 0));
		// Only the last three entries are compared, because the launch logged its own calls first.
		assertEquals(Arrays.asList("mouseDown 50 60 0", "mouseMove 55 66 0", "mouseUp 57 68 0"),
				engineCalls().subList(engineCalls().size() - 3, engineCalls().size()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void keysReachTheEngine() throws Exception {
		launchBehindRegistration();
		int shift = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, shift);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, shift);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, shift);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
		// The shift keys are not checked themselves; only the down and up of A, carrying the
		// shifted character, are.
		assertTrue(engineCalls().toString(), engineCalls().containsAll(Arrays.asList("keyDown 29 65 65", "keyUp 29 65 65")));

		// A keyboard whose grave key is a dead acute accent: it combines with the previous "e".
		Field table = ShadowKeyCharacterMap.class.getDeclaredField("KEY_CODE_TO_CHAR");
		table.setAccessible(true);
		Map<Integer, Character> keyCodeToChar = (Map<Integer, Character>) table.get(null);
		// The character table is static and shared by later tests, so the old entry is put back in
		// finally.
		Character grave = keyCodeToChar.put(KeyEvent.KEYCODE_GRAVE, '\u0301');
		try {
			key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E, 0);
			key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GRAVE, 0);
		} finally {
			keyCodeToChar.put(KeyEvent.KEYCODE_GRAVE, grave);
		}
		// e logs 101, and the grave key logs 233, é, which is the e combined with the accent.
		assertTrue(engineCalls().toString(), engineCalls().containsAll(Arrays.asList("keyDown 33 101 0", "keyDown 68 233 0")));

		// A key event that carries the text hé is expected to become a down and an up for each
		// character, with the character as the key code.
		activity.dispatchKeyEvent(new KeyEvent(0, "hé", 0, 0));
		assertTrue(engineCalls().toString(), engineCalls().containsAll(Arrays.asList(
				"keyDown 104 104 0", "keyUp 104 104 0", "keyDown 233 233 0", "keyUp 233 233 0")));

		// Search, home and menu stop at dispatchKeyEvent.
		for (int keyCode : new int[] { KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU }) {
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
			assertFalse(engineCalls().toString(), engineCalls().toString().contains("keyDown " + keyCode + " "));
		}

		// The stand-in's topApp() is true (no screens of its own), so back goes on to Android.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
		assertTrue(engineCalls().containsAll(Arrays.asList("keyDown 4 0 0", "topApp", "keyUp 4 0 0")));
		// Back reaches the engine as key code 4 first; the activity finishes through Android's own
		// back handling once topApp answers true.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheEngineAndTheAccelerometer() throws Exception {
		launchBehindRegistration();
		SensorManager sensors = sensorManagerWithAccelerometer();
		// openSensor answers 1 once an accelerometer exists, and it registers m_sensorListener.
		assertEquals(1, call("openSensor", new Class<?>[0]));
		SensorEventListener listener = (SensorEventListener) staticField("m_sensorListener");

		controller.pause();
		controller.stop();
		// Stopping unregisters the listener, and starting again registers the same one.
		assertFalse(shadowOf(sensors).hasListener(listener));
		controller.start();
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(listener));
		assertTrue(engineCalls().toString(), engineCalls().containsAll(Arrays.asList("pauseApp", "resumeApp")));
		// pauseApp must come before the last resumeApp, which follows the restart; the launch may
		// have logged an earlier one.
		assertTrue(engineCalls().indexOf("pauseApp") < engineCalls().lastIndexOf("resumeApp"));
	}

	@Test
	public void batteryBecomesTheEnginesVoltage() throws Exception {
		launchBehindRegistration();
		int[][] cases = {
				// level, scale, status, voltage
				{ 50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 2 },
				{ 50, 100, BatteryManager.BATTERY_STATUS_CHARGING, 5 },
				{ 90, 100, BatteryManager.BATTERY_STATUS_FULL, 4 },
				{ -1, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, -1 } };
		for (int[] c : cases) {
			Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", c[1]).putExtra("status", c[2]);
			// Leaving level out tests the missing extra, which is expected to give -1.
			if (c[0] >= 0) {
				battery.putExtra("level", c[0]);
			}
			activity.sendBroadcast(battery);
			idle();
			// Each broadcast must leave setVoltage as the newest entry, with no other call after
			// it.
			assertEquals(Arrays.toString(c), "setVoltage " + c[3], engineCalls().get(engineCalls().size() - 1));
		}
	}

	@Test
	public void accelerometerReachesTheEngineClampedAndScaled() throws Exception {
		launchBehindRegistration();
		assertEquals("no accelerometer", 0, call("openSensor", new Class<?>[0]));

		SensorManager sensors = sensorManagerWithAccelerometer();
		assertEquals(1, call("openSensor", new Class<?>[0]));
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 12f, -3.4f, 0.7f }).build());
		// Only the newest entry is checked, so all three axes must arrive in one setSensorData
		// call.
		assertEquals("setSensorData -63 -12 6", engineCalls().get(engineCalls().size() - 1));

		SensorEventListener listener = (SensorEventListener) staticField("m_sensorListener");
		call("closeSensor", new Class<?>[0]);
		assertFalse(shadowOf(sensors).hasListener(listener));
		// closeSensor unregisters the listener and clears both static fields, so a later
		// openSensor starts over.
		assertNull(staticField("m_sensorListener"));
		assertNull(staticField("m_sensor"));
	}

	@Test
	public void destroyEndsTheEngineAndTheProcess() throws Exception {
		launchBehindRegistration();
		// Destroy follows pause and stop, in the order Android uses, with the exit trapped.
		assertEquals(Integer.valueOf(0), exitStatus(() -> controller.pause().stop().destroy()));
		assertTrue(engineCalls().contains("endApp"));
		assertNull(StudyAppSurface.m_bitmap);
		assertNull(staticField("m_surface"));
		assertNull(staticField("m_appContext"));
		assertNull(staticField("m_batteryLevelRcvr"));
		// All static references are cleared and the battery receiver is unregistered before the
		// exit.
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}
}
