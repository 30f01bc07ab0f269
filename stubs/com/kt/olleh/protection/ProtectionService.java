/*
 * Stand-in for the app store's licence check (outside code, not rebuilt here). It always refuses
 * with a failure code.
 */
package com.kt.olleh.protection;

import android.content.Context;

public class ProtectionService {
	private static final ProtectionService instance = new ProtectionService();

	public static ProtectionService getProtection() {
		return instance;
	}

	public int verifyApp(Context context) {
		return -1;
	}
}
