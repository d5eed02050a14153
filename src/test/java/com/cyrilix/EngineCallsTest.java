/*
 * Checks the helpers that the engine calls on StudyAppActivity: picture decoding, volume, folder
 * listings and searches, storage and device strings, starting other apps, package signatures, and
 * the broadcasts and calls that end the app. Most tests launch the activity, reach private and
 * static methods through call, and read the results, the Android shadows or the engine log. The
 * tests that end the app expect System.exit(0), seen through exitStatus.
 */
package com.cyrilix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EngineCallsTest extends AppTestBase {

	/** A 200x100 JPEG: its left half red, its right half blue. */
	private static byte[] jpeg() {
		// The blue fill covers everything, then the clip limits the red fill to columns 0 to 99.
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, 100, 100);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG is lossy even at quality 100, so pixels are judged by reddish's thresholds, not by
		// exact colours.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private Bitmap jpgDecode(byte[] data, int x, int y, int width, int height, int outputwidth, int outputheight) throws Exception {
		Class<?>[] types = { byte[].class, int.class, int.class, int.class, int.class, int.class, int.class };
		return (Bitmap) call("jpgDecode", types, data, x, y, width, height, outputwidth, outputheight);
	}

	private static boolean reddish(int color) {
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	@Test
	public void picturesAreDecodedCroppedAndScaled() throws Exception {
		launch(null);
		byte[] data = jpeg();
		// The comment's example: x = 50 and width = 300 trim the crop to 150, an output width of 300 scales it by 2.
		Bitmap bitmap = jpgDecode(data, 50, 0, 300, 100, 300, 100);
		assertEquals(300, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
		// Source columns 50 to 199 become output columns 0 to 299, so the red edge at source
		// column 100 lands at output column (100 - 50) * 2 = 100; columns 90 and 110 lie on either
		// side of it.
		assertTrue(reddish(bitmap.getPixel(10, 50)));
		assertTrue(reddish(bitmap.getPixel(90, 50)));
		assertFalse(reddish(bitmap.getPixel(110, 50)));
		assertFalse(reddish(bitmap.getPixel(290, 50)));
		// Width and height 0 from x = 50, y = 20 take the rest of the picture: 150x80, unscaled.
		bitmap = jpgDecode(data, 50, 20, 0, 0, 150, 80);
		// Unscaled, the red edge at source column 100 lands at output column 100 - 50 = 50.
		assertTrue(reddish(bitmap.getPixel(40, 70)));
		assertFalse(reddish(bitmap.getPixel(60, 70)));

		// Null is expected for empty data, an output width of 0, bytes that are not a JPEG, and x
		// = 200, which starts at the picture's right edge and leaves nothing to crop.
		assertNull(jpgDecode(new byte[0], 0, 0, 0, 0, 10, 10));
		assertNull(jpgDecode(data, 0, 0, 0, 0, 0, 10));
		assertNull(jpgDecode(new byte[] { 1, 2, 3 }, 0, 0, 0, 0, 10, 10));
		assertNull(jpgDecode(data, 200, 0, 0, 0, 10, 10));

		int[] info = new int[3];
		call("jpgGetInfo", new Class<?>[] { byte[].class, int[].class }, data, info);
		// jpgGetInfo fills the caller's array in place instead of returning one; width and height
		// come first.
		assertArrayEquals(new int[] { 200, 100, 0x20 }, info);
	}

	@Test
	public void volumeOfTheMusicStream() throws Exception {
		launch(null);
		android.media.AudioManager audio = activity.getSystemService(android.media.AudioManager.class);
		// getVolumeMax is expected to answer the music stream's own maximum.
		assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC), call("getVolumeMax", new Class<?>[0]));
		call("setVolume", new Class<?>[] { int.class }, 7);
		assertEquals(7, call("getVolume", new Class<?>[0]));
		call("setVolume", new Class<?>[] { int.class }, -5);
		// A negative volume reads back as 0, not as -5.
		assertEquals(0, call("getVolume", new Class<?>[0]));
	}

	@Test
	public void findFilePath3ListsAFolderLeavingOutTheListedNames() throws Exception {
		Path dir = Files.createTempDirectory("list");
		Files.createFile(dir.resolve("a.txt"));
		Files.createDirectory(dir.resolve("sub"));
		Files.createFile(dir.resolve(".hidden"));
		Files.createDirectory(dir.resolve("android"));
		Files.createDirectory(dir.resolve("com.example"));
		// No launch is needed, because findFilePath3 is static and takes any folder path.
		String[] lines = StudyAppActivity.findFilePath3(dir.toString()).split("\n");
		// The first line counts the entries kept. Each further line is f for a file or d for a
		// folder, followed by the name, in no promised order, hence the set. The hidden name and
		// the android and com.example folders are left out.
		assertEquals("2", lines[0]);
		assertEquals(new HashSet<>(Arrays.asList("fa.txt", "dsub")), new HashSet<>(Arrays.asList(lines).subList(1, lines.length)));
	}

	@Test
	public void findFilePathFindsTheFoldersThatHoldMaskrom() throws Exception {
		launch(null);
		Path tree = Files.createTempDirectory("tree");
		Files.createDirectories(tree.resolve("a"));
		Files.createFile(tree.resolve("a/maskrom.bin"));
		Files.createDirectories(tree.resolve("b/c"));
		Files.createFile(tree.resolve("b/c/maskrom.bin"));
		Files.createDirectories(tree.resolve("Android"));
		Files.createFile(tree.resolve("Android/maskrom.bin"));

		// For a folder that holds maskrom.bin directly, the answer is true and an alert shows the
		// folder's path.
		assertTrue(StudyAppActivity.findFilePath(tree.resolve("a").toString(), activity));
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(tree.resolve("a").toString(), message.getText().toString());
		// b holds maskrom.bin only one level down, in b/c, so the answer is false.
		assertFalse(StudyAppActivity.findFilePath(tree.resolve("b").toString(), activity));

		// findFilePath5 walks "/": this machine's root is fenced down to the test's tree, as on a device.
		Field pathsData = StudyAppActivity.class.getDeclaredField("pathsData");
		pathsData.setAccessible(true);
		pathsData.set(null, "");
		// The output file is deleted first so that the read below sees only this walk's result.
		File out = new File("/mnt/sdcard/simu/d/sys_data/maskpath2.bin");
		out.getParentFile().mkdirs();
		out.delete();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new ListOnly(tree.toString()));
		try {
			StudyAppActivity.findFilePath5();
		} finally {
			System.setSecurityManager(previous);
		}
		// The result is read as GBK text, one folder per line: b/c is found at depth, while
		// Android/maskrom.bin is expected to be left out.
		String found = new String(Files.readAllBytes(out.toPath()), Charset.forName("GBK"));
		assertEquals(new HashSet<>(Arrays.asList(tree.resolve("a").toString(), tree.resolve("b/c").toString())),
				new HashSet<>(Arrays.asList(found.split("\n"))));
	}

	/** Lets File.list() read only the given tree and the folders above it. */
	private static class ListOnly extends SecurityManager {
		private final String tree;

		ListOnly(String tree) {
			this.tree = tree;
		}

		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkRead(String file) {
			// Frame 0 is checkRead itself, so skip(1) gives its caller; only reads made by
			// File.list are fenced, while exists, isDirectory and opening a file pass.
			boolean listing = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()
					.map(f -> f.getClassName().equals("java.io.File") && Arrays.asList("list", "normalizedList").contains(f.getMethodName())).orElse(false));
			String path = file.endsWith("/") ? file : file + "/";
			// The trailing slash keeps a sibling such as /tmp/t2 from counting as inside /tmp/t.
			// For the tree /tmp/t the path / is allowed, because "/tmp/t/".startsWith("/").
			// File.list passes the SecurityException on to its caller.
			if (listing && !(tree + "/").startsWith(path) && !path.startsWith(tree + "/")) {
				throw new SecurityException("not listed: " + file);
			}
		}
	}

	@Test
	public void externalStorageIsTheFatAndFuseMountPoints() {
		// Each mount point ends with a newline, the last one included.
		assertEquals("/mnt/sdcard\n/storage/emulated/0\n", StudyAppActivity.getExternalStorageDirectory());
	}

	@Test
	public void macIsTheDeviceKeyOfTheRegistrationScreen() throws Exception {
		launch(null);
		// The MAC method is expected to return the same device key that the registration screen
		// shows.
		assertEquals(((TextView) activity.findViewById(R.id.deviceCode)).getText().toString(),
				call("getMAC_junyang", new Class<?>[0]));
	}

	@Test
	public void launchAppStartsTheListedAppsThenEnds() throws Exception {
		ComponentName recorder = new ComponentName("com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder");
		Object[][] cases = {
				{ 0, new ComponentName("com.junyang.studyapptemp", "com.junyang.studyapptemp.MainActivity") },
				{ 5, recorder },
				{ 82, new ComponentName("com.example.viewpagertest", "com.example.viewpagertest.MainActivity") },
				{ 99, null } };
		for (Object[] c : cases) {
			// Each case launches a fresh activity, since every case ends the app with exit(0).
			launch(null);
			// The recorder is registered with a MAIN/LAUNCHER filter so that index 5 can resolve
			// to it.
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(recorder);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(recorder, launcher);

			// Every index ends with exit(0), 99 included, although 99 starts nothing.
			assertEquals(Integer.valueOf(0), exitStatus(() -> call("launchApp", new Class<?>[] { int.class }, c[0])));
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (c[1] == null) {
				assertNull(started);
			} else {
				assertEquals(c[1], started.getComponent());
			}
			if ((Integer) c[0] == 0) {
				// Only index 0 is checked for an index extra, which should be 0.
				assertEquals(0, started.getIntExtra("index", -1));
			}
		}
	}

	@Test
	public void signatureIsTheHashOfTheFirstCertificate() throws Exception {
		launch(null);
		PackageInfo signed = new PackageInfo();
		signed.packageName = "com.example.signed";
		signed.signatures = new Signature[] { new Signature("0102030405"), new Signature("0607") };
		shadowOf(activity.getPackageManager()).installPackage(signed);
		// Only the first certificate counts, through Signature.hashCode; a package that is not
		// installed gives 0.
		assertEquals(new Signature("0102030405").hashCode(), activity.getSignature("com.example.signed"));
		assertEquals(0, activity.getSignature("com.example.missing"));
	}

	@Test
	public void homeKeyEndsTheAppFromTheRegistrationScreen() throws Exception {
		launch(null);
		Intent recent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
		// A close-system-dialogs broadcast with the reason recentapps leaves the app running; only
		// the reason homekey ends it.
		assertNull(exitStatus(() -> { activity.sendBroadcast(recent); idle(); }));
		assertSame(activity, staticField("m_appContext"));

		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		assertEquals(Integer.valueOf(0), exitStatus(() -> { activity.sendBroadcast(home); idle(); }));
		assertTrue(engineCalls().contains("endApp"));
	}

	@Test
	public void fcmBroadcastEndsTheAppOnlyWith25() throws Exception {
		launchBehindRegistration();
		Intent other = new Intent("com.junyang.action.ACTION_FCM").putExtra("fangchenmiPrompt", 24);
		// The prompt value 24 neither exits nor reaches the engine's endApp.
		assertNull(exitStatus(() -> { activity.sendBroadcast(other); idle(); }));
		assertFalse(engineCalls().contains("endApp"));

		Intent prompt = new Intent("com.junyang.action.ACTION_FCM").putExtra("fangchenmiPrompt", 25);
		assertEquals(Integer.valueOf(0), exitStatus(() -> { activity.sendBroadcast(prompt); idle(); }));
		assertTrue(engineCalls().contains("endApp"));
		// Once the app has ended, the static context is cleared, which also tells endApp in the
		// base class not to destroy again.
		assertNull(staticField("m_appContext"));
	}

	@Test
	public void finishActivityEndsTheApp() throws Exception {
		launchBehindRegistration();
		assertEquals(Integer.valueOf(0), exitStatus(() -> StudyAppActivity.finishActivity()));
		assertTrue(engineCalls().contains("endApp"));
		// Once ended, a repeat call does nothing.
		assertNull(exitStatus(() -> StudyAppActivity.finishActivity()));
	}
}
