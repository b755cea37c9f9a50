package com.mob.commons.clt;

import android.os.HandlerThread;
import android.os.Looper;

public class LooperHolder {
	private static final LooperHolder INSTANCE = new LooperHolder();
	private HandlerThread thread;

	public static LooperHolder getInstance() {
		return INSTANCE;
	}

	/** The looper of one shared thread, started on first use. */
	public synchronized Looper getLooper() {
		// Synchronized, so two first calls at once still start only one thread.
		if (thread == null) {
			thread = new HandlerThread("LooperHolder");
			thread.start();
		}
		return thread.getLooper();
	}
}
