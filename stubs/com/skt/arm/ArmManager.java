/*
 * Stand-in for the app store's licence check (outside code, not rebuilt here). It always refuses:
 * every check answers through the listener with state 3 and a message.
 */
package com.skt.arm;

import android.content.Context;

public class ArmManager {
	public int nNetState;
	public String sResMsg;
	private ArmListener listener;

	public ArmManager(Context context) {
	}

	public void setArmListener(ArmListener listener) {
		this.listener = listener;
	}

	public void ARM_Plugin_ExecuteARM(String aid) {
		nNetState = 3;
		sResMsg = "License check unavailable: " + aid + " is not licensed.";
		if (listener != null) {
			listener.onArmResult();
		}
	}
}
