/*
 * Prints, without asserting, what DeviceInfoManager returns under Robolectric. It covers package
 * and application info for the app's own package, each network interface with its addresses, and
 * the phone service's class with a reflective call on it. It ends with the jobs whose names are
 * hidden.
 */
package com.mob.tools.device;

import static java.lang.System.out;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.NetworkInterface;
import java.util.Collections;

/** Example: a caller of DeviceInfoManager on Robolectric's application, one line a job. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExample {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceInfoManager dim = new DeviceInfoManager(context);
		// Flags 0 asks for the plain package info. Its packageName and versionName are printed as
		// they come.
		PackageInfo pi = dim.getPackageInfo(context.getPackageName(), 0);
		out.println("package info: " + pi.packageName + " " + pi.versionName);
		out.println("application info: " + dim.getApplicationInfo(context.getPackageName(), 0).packageName
				+ ", own: " + dim.getOwnApplicationInfo().packageName);
		// Collections.list turns each Enumeration into a list, so the addresses print in one line
		// per interface.
		for (NetworkInterface ni : Collections.list(dim.getNetworkInterfaces())) {
			out.println("interface " + ni.getName() + ": " + Collections.list(dim.getInetAddresses(ni)));
		}
		// The service is fetched by its context name and typed only as Object, so its class is
		// printed to show what came back.
		Object phone = dim.getSystemService("phone");
		out.println("phone service: " + phone.getClass().getName());
		// The quotes make an empty operator name visible in the output.
		out.println("invokeMethod getNetworkOperatorName: '" + dim.invokeMethod(phone, "getNetworkOperatorName") + "'");
		Intent main = new Intent(Intent.ACTION_MAIN);
		// DeviceInfoManagerTest expects these calls to give null, an empty string, the default or
		// -1 here.
		out.println("hidden names: deviceId=" + dim.getDeviceId() + " slot0=" + dim.getDeviceIdForSlot(0)
				+ " sim=" + dim.getSimSerialNumber() + " property='" + dim.getSystemProperty("ro.product.model")
				+ "' propertyWithDefault=" + dim.getSystemPropertyWithDefault("ro.product.model", "none")
				+ " query=" + dim.queryIntentActivities(main, 0) + " resolve=" + dim.resolveActivity(main, 0)
				+ " lastLocation=" + dim.getLastKnownLocation("gps") + " phoneType=" + dim.getPhoneType()
				+ " dataNetworkType=" + dim.getDataNetworkType());
	}
}
