/*
 * Pins down DeviceInfoManager's behaviour under Robolectric. The own package's info is cached per
 * group of flags, while other packages are looked up afresh on each call. The tests also cover
 * network interfaces, system services and reflective calls, and the fallbacks returned by the
 * hidden-name jobs.
 */
package com.mob.tools.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoManagerTest {
	private Context context;
	private DeviceInfoManager dim;
	private String own;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Registers a second package with the shadow package manager, so that lookups of a name
		// other than the app's own can succeed.
		shadowOf(context.getPackageManager()).installPackage(other);
		dim = new DeviceInfoManager(context);
		own = context.getPackageName();
	}

	@Test
	public void packageInfoOfOwnPackageIsCachedPerFlags() throws Exception {
		PackageInfo broad = dim.getPackageInfo(own, 0);
		assertEquals(own, broad.packageName);
		// Flags 193 is 128 + 64 + 1. It and each of 1, 64 and 128 return the very object cached
		// for flags 0.
		for (int flags : new int[] {1, 64, 128, 193}) {
			assertSame(broad, dim.getPackageInfo(own, flags));
		}
		// GET_PERMISSIONS gets an object of its own, and that object is cached as well on the next
		// call.
		PackageInfo permissions = dim.getPackageInfo(own, PackageManager.GET_PERMISSIONS);
		assertNotSame(broad, permissions);
		assertSame(permissions, dim.getPackageInfo(own, PackageManager.GET_PERMISSIONS));
	}

	@Test
	public void packageInfoOfOtherPackagesIsQueriedEachTime() throws Exception {
		PackageInfo first = dim.getPackageInfo("com.example.other", 0);
		assertEquals("com.example.other", first.packageName);
		// A second lookup of another package yields a new object, showing that nothing is cached
		// for it.
		assertNotSame(first, dim.getPackageInfo("com.example.other", 0));
		assertThrows(PackageManager.NameNotFoundException.class, () -> dim.getPackageInfo("com.example.none", 0));
	}

	@Test
	public void applicationInfo() throws Exception {
		assertEquals("com.example.other", dim.getApplicationInfo("com.example.other", 0).packageName);
		assertThrows(PackageManager.NameNotFoundException.class, () -> dim.getApplicationInfo("com.example.none", 0));
		assertEquals(own, dim.getOwnApplicationInfo().packageName);
	}

	@Test
	public void loopbackInterfaceHasLoopbackAddress() throws Exception {
		NetworkInterface lo = null;
		for (NetworkInterface ni : Collections.list(dim.getNetworkInterfaces())) {
			// Keeps the last loopback interface found. Failing to find one fails the test at
			// assertNotNull.
			if (ni.isLoopback()) {
				lo = ni;
			}
		}
		assertNotNull(lo);
		boolean found = false;
		for (InetAddress address : Collections.list(dim.getInetAddresses(lo))) {
			// Any one loopback address among the interface's addresses is enough.
			found |= address.isLoopbackAddress();
		}
		assertTrue(found);
	}

	@Test
	public void systemServiceAndReflectiveCalls() {
		assertTrue(dim.getSystemService("phone") instanceof TelephonyManager);
		// The single boxed 1 selects substring(int), and "abc".substring(1) gives "bc".
		assertEquals("bc", dim.invokeMethod("abc", "substring", 1));
		// Explicit int types select substring(int, int): "abc".substring(1, 2) is "b".
		assertEquals("b", dim.invokeMethodWithTypes("abc", "substring", new Object[] {1, 2}, new Class<?>[] {int.class, int.class}));
		// A method that cannot be found yields null instead of an exception.
		assertNull(dim.invokeMethod("abc", "noSuchMethod"));
	}

	@Test
	public void hiddenNameJobsReturnTheirFallbacks() {
		Intent main = new Intent(Intent.ACTION_MAIN);
		assertNull(dim.getDeviceId());
		assertNull(dim.getDeviceIdForSlot(0));
		assertNull(dim.getSimSerialNumber());
		// The plain lookup falls back to an empty string, while the variant with a default returns
		// "none".
		assertEquals("", dim.getSystemProperty("ro.product.model"));
		assertEquals("none", dim.getSystemPropertyWithDefault("ro.product.model", "none"));
		assertNull(dim.queryIntentActivities(main, 0));
		assertNull(dim.resolveActivity(main, 0));
		// Requesting updates must only return without throwing, since there is no result to check.
		dim.requestLocationUpdates("gps", 0, 0, location -> { });
		assertNull(dim.getLastKnownLocation("gps"));
		// Both the phone type and the data network type fall back to -1.
		assertEquals(-1, dim.getPhoneType());
		assertEquals(-1, dim.getDataNetworkType());
	}
}
