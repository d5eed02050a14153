/*
 * Keeps two bitmaps of the view's size: the static m_bitmap, which the engine draws into, and the
 * private m_screen, which onDraw shows. drawBitmap copies just the requested rectangle from one to
 * the other under the view's lock, then posts an invalidate, so a frame the engine has not yet
 * asked to show never appears. Touches go to the engine as whole-pixel coordinates.
 */
package com.cyrilix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The engine's screen. Once its size is known it creates m_bitmap at that size and hands it to the
 * engine, which draws into it and calls StudyAppActivity.redraw. drawBitmap then puts that part of
 * m_bitmap on the screen; it may be called off the UI thread.
 */
public class StudyAppSurface extends View {
	public static Bitmap m_bitmap = null;
	// What the screen shows: the parts of m_bitmap that the engine has asked to be drawn.
	private Bitmap m_screen = null;

	public StudyAppSurface(Context context, int id) {
		super(context);
		setId(id);
		setFocusable(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both bitmaps are replaced on every size change, and the engine is handed the new
		// m_bitmap each time.
		synchronized (this) {
			m_screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		StudyAppActivity.setBitmap(m_bitmap);
	}

	public void drawBitmap(Rect rect) {
		synchronized (this) {
			if (m_screen == null || m_bitmap == null) {
				return;
			}
			// Source and destination are the same rectangle, so pixels keep their place: for rect
			// (10, 20, 30, 40) the columns 10 to 29 and the rows 20 to 39 are copied.
			new Canvas(m_screen).drawBitmap(m_bitmap, rect, rect, null);
		}
		// postInvalidate can be called from any thread, unlike invalidate.
		postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (m_screen != null) {
				canvas.drawBitmap(m_screen, 0, 0, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			StudyAppActivity.mouseDown(x, y, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			StudyAppActivity.mouseMove(x, y, 0);
			break;
		case MotionEvent.ACTION_UP:
			StudyAppActivity.mouseUp(x, y, 0);
			break;
		}
		// Returning true for every event, DOWN included, is what makes Android deliver the MOVE
		// and UP of the same gesture here; other actions are consumed without reaching the engine.
		return true;
	}
}
