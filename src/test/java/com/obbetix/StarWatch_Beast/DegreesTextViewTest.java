/*
 * Draws a DegreesTextView of eight M's flat and at 90 degrees and checks that the ink is wide when
 * flat, tall when turned, and equally long either way.
 */
package com.obbetix.StarWatch_Beast;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.obbetix.android.common.DegreesTextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DegreesTextViewTest extends AppTestBase {

	/** Draws the view about the middle of a bitmap and returns the width and height of its ink. */
	private int[] inkOf(int degrees) {
		DegreesTextView view = new DegreesTextView(app, degrees);
		view.setText("MMMMMMMM");
		view.setTextSize(20);
		view.setTextColor(Color.BLACK);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The view draws at the middle of a 600-pixel bitmap, so ink turned away from its origin
		// still lands inside.
		canvas.translate(300, 300);
		view.draw(canvas);
		int left = 600, right = -1, top = 600, bottom = -1;
		for (int y = 0; y < 600; y++) {
			for (int x = 0; x < 600; x++) {
				// Only pixels above half opacity count, so faint anti-aliased edges do not widen
				// the box.
				if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		return new int[] {right - left, bottom - top};
	}

	@Test
	public void textIsDrawnTurnedByItsDegrees() {
		int[] flat = inkOf(0);
		int[] turned = inkOf(90);
		assertTrue(flat[0] > 2 * flat[1]);
		assertTrue(turned[1] > 2 * turned[0]);
		// Turning keeps the text's length: flat width and turned height differ by at most two
		// pixels.
		assertTrue(Math.abs(flat[0] - turned[1]) <= 2);
	}
}
