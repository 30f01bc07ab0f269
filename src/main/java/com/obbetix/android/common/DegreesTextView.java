/*
 * Draws a TextView's content rotated by a fixed number of degrees around the canvas origin, the
 * view's top-left corner.
 */
package com.obbetix.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class DegreesTextView extends TextView {

	 int degrees;

	 public DegreesTextView(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	 }

	 /**
	  * Views built from XML leave degrees at 0 and draw unrotated.
	  */
	 public DegreesTextView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	 }

	 public DegreesTextView(Context context, int degrees) {
	  super(context);
	  this.degrees = degrees;
	 }

	 @Override
	 protected void onDraw(Canvas canvas) {
	  // Save and restore keep the rotation from affecting drawing after this view.
	  canvas.save();
	  canvas.rotate(degrees);
	  super.onDraw(canvas);
	  canvas.restore();
	 }
}
