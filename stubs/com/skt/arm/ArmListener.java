/*
 * Stand-in for the app store's licence-check callback (outside code, not rebuilt here).
 */
package com.skt.arm;

public interface ArmListener {
	void onArmResult();
}
