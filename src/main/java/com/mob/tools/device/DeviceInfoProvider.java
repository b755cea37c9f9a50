/*
 * Declares device and package queries: device and SIM identifiers, system properties, network
 * interfaces and their addresses, activity resolution, package and application info, location
 * updates, and phone and data network types. The tests call these same methods on
 * DeviceInfoManager.
 */
package com.mob.tools.device;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public interface DeviceInfoProvider {
	String getDeviceId();

	String getDeviceIdForSlot(int slotId);

	String getSimSerialNumber();

	String getSystemProperty(String property);

	/**
	 * The value in def is returned in place of a property that yields nothing.
	 */
	String getSystemPropertyWithDefault(String property, String def);

	Enumeration<NetworkInterface> getNetworkInterfaces();

	List<ResolveInfo> queryIntentActivities(Intent intent, int flags);

	ResolveInfo resolveActivity(Intent intent, int flags);

	/**
	 * An unknown package name is reported by throwing NameNotFoundException, not by returning
	 * null.
	 */
	PackageInfo getPackageInfo(String pkgName, int flags) throws PackageManager.NameNotFoundException;

	void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);

	Location getLastKnownLocation(String provider);

	int getPhoneType();

	int getDataNetworkType();

	Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface);

	ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException;

	/**
	 * Takes no name and answers for the calling application's own package.
	 */
	ApplicationInfo getOwnApplicationInfo();
}
