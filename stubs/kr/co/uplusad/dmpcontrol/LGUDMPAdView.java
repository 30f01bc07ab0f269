/*
 * Stand-in for the ad service's banner view (outside code, not rebuilt here): an empty view that
 * layout inflation can create and that shows no ad.
 */
package kr.co.uplusad.dmpcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LGUDMPAdView extends View {

	public LGUDMPAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void destroy() {
	}
}
