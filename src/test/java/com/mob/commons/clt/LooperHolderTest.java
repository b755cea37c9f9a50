/*
 * Checks that LooperHolder hands out the looper of a live thread other than the main one, and the
 * same looper on every call.
 */
package com.mob.commons.clt;

import static org.junit.Assert.*;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LooperHolderTest {
	@Test
	public void looperOfOneRunningThread() {
		Looper looper = LooperHolder.getInstance().getLooper();
		assertNotSame(Looper.getMainLooper(), looper);
		assertTrue(looper.getThread().isAlive());
		assertSame(looper, LooperHolder.getInstance().getLooper());
	}
}
