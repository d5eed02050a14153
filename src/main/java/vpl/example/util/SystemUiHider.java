/*
 * Sets both flags on one view in a single call; Android clears the hide-navigation flag again at
 * the user's next touch, so hide must be repeated.
 */
package vpl.example.util;

import android.view.View;

/**
 * Hides the system UI (the navigation bar and the status bar) for the activity's content view.
 */
public class SystemUiHider {

	private View mAnchorView;

	public SystemUiHider(View anchorView) {
		mAnchorView = anchorView;
	}

	public void hide() {
		mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
}
