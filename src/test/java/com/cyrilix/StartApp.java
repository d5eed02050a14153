/*
 * Starts the app as the launcher does. The package manager's launch intent names the activity
 * class, which is loaded and built through its whole start-up. Once the main looper settles, the
 * window's root view is drawn into a bitmap and written out as a PNG, and every visible non-empty
 * text is printed depth first. The registration server is stopped in finally even when the start
 * fails.
 */
package com.cyrilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import register.RegisterServer;

/**
 * The app's start (README): launches the activity of the manifest's MAIN/LAUNCHER intent as the home
 * screen does, with the engine stand-in loaded and the registration server stand-in running, saves
 * a picture of its first screen as target/start-screen.png and prints the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RegisterServer server = new RegisterServer(AppTestBase.serverPort());
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The manifest decides which class this is; Class.forName loads it by the name that
			// the launch intent carries.
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			View window = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			// The path is relative to the working directory, and FileOutputStream fails if the
			// target folder does not exist.
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Started " + launch.getComponent().flattenToShortString() + "; picture saved as target/start-screen.png");
			printTexts(window);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is INVISIBLE or GONE hides its whole subtree, so its children are not
		// visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are printed as
		// well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
