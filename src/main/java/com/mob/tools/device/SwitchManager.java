/*
 * Stand-in: the switches are set by a remote configuration that this code does not hold.
 * Here no switch is set, and every switch answers off.
 */
package com.mob.tools.device;

import android.content.Context;

public class SwitchManager {
	private static final SwitchManager INSTANCE = new SwitchManager();

	/**
	 * The context is ignored; every call returns the one shared instance.
	 */
	public static SwitchManager getInstance(Context context) {
		return INSTANCE;
	}

	public SwitchManager getSwitches() {
		return this;
	}

	/**
	 * Every name answers false.
	 */
	public boolean isEnabled(String name) {
		return false;
	}
}
