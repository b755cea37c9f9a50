/*
 * Reads device, telephony, system-property, network, package and location data through an Android
 * Context to serve DeviceInfoProvider. Most platform calls go through ReflectHelper, with class
 * and method names produced by StringDecoder, and many are gated on the SDK level and on flags
 * from SwitchManager. Failures are logged and swallowed, so callers get null, -1, "" or a supplied
 * default instead of an exception. The phone service is fetched once and shared by the telephony
 * getters. Lookups of this app's own PackageInfo go through loadCached with CacheTask, and the
 * constructor runs one such lookup to fill the cache.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.mob.commons.StringDecoder;
import com.mob.commons.clt.LooperHolder;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public class DeviceInfoManager implements DeviceInfoProvider {
	private Context context;
	/**
	 * Fetched from the "phone" system service on first use by any telephony getter, then reused.
	 */
	private Object phoneService;

	/**
	 * ET1–ET4 are switch keys gating the telephony getters, and ST1–ST4 gate the location calls;
	 * each is decoded once per instance.
	 */
	private final String ET1 = StringDecoder.decode("0357dfdkRhAdhecde.hLel3eiRdh l-defgfgdeecdkelgegdejfiddghhdflefgdddeheiejeigd");
	private final String ET2 = StringDecoder.decode("0357dfdkSh_dhecdeVhHelGei:dh%l.defgfgdeecdkelgegdejfiddghhdflefgdddeheiejeigd");
	private final String ET3 = StringDecoder.decode("035GdfdkMh!dhecdeRhQelSei=dhClGdefgfgdeecdkelgegdejfiddghhdflefgdddeheiejeigd");
	private final String ET4 = StringDecoder.decode("035Odfdk'hQdhecde^h5elYeiGdh$lNdefgfgdeecdkelgegdejfiddghhdflefgdddeheiejeigd");
	private final String ST1 = StringDecoder.decode("039MdfdkEhHdhecde^h>el;eiBdh9lXdefgfgdeecdkelejgggggdehehddfkegefgdddekflggejeiegflef");
	private final String ST2 = StringDecoder.decode("045Edfdk;hDdhecde2h_el?ei_dhQlUdefgfgdeecdkelejgggggdehehddfjejgghjhkgefleeeffiddekflggejeiegflef");
	private final String ST3 = StringDecoder.decode("039+dfdk:hIdhecdeJhQelJei*dh8lCdefgfgdeecdkelejgggggdehehddfkegefgdddekflggejeiegflef");
	private final String ST4 = StringDecoder.decode("045Tdfdk(h^dhecdeWh2el<ei'dhVl(defgfgdeecdkelejgggggdehehddfjejgghjhkgefleeeffiddekflggejeiegflef");

	/**
	 * CN/CN1 are class names and MN/MN1 method names used by the two system-property getters; PT,
	 * PT2 and MT1–MT3 name methods invoked on the phone service.
	 */
	private final String CN = StringDecoder.decode("027Rdfdk!h^dhecdeMhNelecfgelehdifg3dil;ghdhecAei*dh d%de%i2fg");
	private final String CN1 = StringDecoder.decode("027NdfdkRhKdhecde%h^elecfgelehdifg=dil5ghdhec?eiQdh d6deFiCfg");
	private final String MN = StringDecoder.decode("003Eff*id");
	private final String MN1 = StringDecoder.decode("0031ffBid");

	private final String PT = StringDecoder.decode("014 ffPid;efOid@fdecdhdjeidiKei");
	private final String PT2 = StringDecoder.decode("018]ff9id fidf=d7dfefNidSfdecdhdjeidiSei");
	private final String MT1 = StringDecoder.decode("011Sff>id9fi]ij3dedg1iFeg'h");
	private final String MT2 = StringDecoder.decode("011!ffQidGfiBijHdedgHiEegHh");
	private final String MT3 = StringDecoder.decode("015JffLid4ehdcfcfgdgdhdefcCi0dheg5h");

	// PackageInfo 缓存
	private ConcurrentHashMap<String, Object> cacheValues;
	/**
	 * Number of completed fetches per cache key; a fetch that throws is not counted.
	 */
	private ConcurrentHashMap<String, Integer> cacheCounts;
	/**
	 * Absolute expiry time in milliseconds per key, set only for tasks with a positive ttl.
	 */
	private ConcurrentHashMap<String, Long> cacheExpiry;
	private PackageManager packageManager;
	private String packageName;

	public DeviceInfoManager(Context context) {
		this.context = context;
		cacheValues = new ConcurrentHashMap<String, Object>();
		cacheCounts = new ConcurrentHashMap<String, Integer>();
		cacheExpiry = new ConcurrentHashMap<String, Long>();
		packageName = context.getPackageName();
		try {
			// Fills the cache under the same key that later calls with flags 0, GET_ACTIVITIES,
			// GET_META_DATA or GET_SIGNATURES map to.
			getPackageInfo(packageName, 193);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
	}

	@Override
	public String getDeviceId() {
		String result = null;
		try {
			// Returns null below Android Q only when switch ET1 is off; at Q and above the call is
			// never made.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
					&& SwitchManager.getInstance(context).getSwitches().isEnabled(ET1)) {
				if (phoneService == null) {
					phoneService = getSystemService("phone");
				}
				// invokeMethod logs at debug and returns null on failure; a wrong result type
				// surfaces here as a ClassCastException and is caught by this method's own
				// handler.
				result = invokeMethod(phoneService, MT2);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return result;
	}

	@Override
	public String getDeviceIdForSlot(int slotId) {
		String result = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
					&& SwitchManager.getInstance(context).getSwitches().isEnabled(ET2)) {
				if (phoneService == null) {
					phoneService = getSystemService("phone");
				}
				// The explicit int.class type lets the boxed slot number match a primitive int
				// parameter.
				result = invokeMethodWithTypes(phoneService, MT1, new Object[] {slotId}, new Class[] {int.class});
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return result;
	}
	
	@Override
	public String getSimSerialNumber() {
		String result = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
					&& SwitchManager.getInstance(context).getSwitches().isEnabled(ET3)) {
				if (phoneService == null) {
					phoneService = getSystemService("phone");
				}
				result = invokeMethod(phoneService, MT3);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return result;
	}
	
	@Override
	public String getSystemProperty(String property) {
		// Unlike the default variant, a failed or null lookup yields an empty string.
		String value = "";
		try {
			String proClz = ReflectHelper.importClass(CN1);
			Object result = ReflectHelper.invokeStaticMethod(proClz, MN1, property);
			if (result != null) {
				value = String.valueOf(result);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return value;
	}
	
	@Override
	public String getSystemPropertyWithDefault(String property, String def) {
		String value = def;
		try {
			String proClz = ReflectHelper.importClass(CN);
			// def is passed both to the reflected call and kept as the value returned if that call
			// fails or returns null.
			Object result = ReflectHelper.invokeStaticMethod(proClz, MN, property, def);
			if (result != null) {
				value = String.valueOf(result);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return value;
	}

	@Override
	public Enumeration<NetworkInterface> getNetworkInterfaces() {
		try {
			return NetworkInterface.getNetworkInterfaces();
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
		try {
			// Returns null, not an empty list, when the reflected call fails.
			return (List<ResolveInfo>) ReflectHelper.invokeInstanceMethod(context.getPackageManager(), 
					StringDecoder.decode("019k dc4iTdhdiegdkPdi*dk<d5eh i*dhZj<dedg3i<fg"), new Object[]{intent, flags}, new Class[]{Intent.class, int.class});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public ResolveInfo resolveActivity(Intent intent, int flags) {
		try {
			return (ResolveInfo) ReflectHelper.invokeInstanceMethod(context.getPackageManager(), 
					StringDecoder.decode("015,dh;i4fgecedJjiDejdgGd?de8jFde2d-di"), new Object[]{intent, flags}, new Class[]{Intent.class, int.class});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public PackageInfo getPackageInfo(final String pkgName, final int flags) throws PackageManager.NameNotFoundException {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		if (pkgName.equals(packageName)) {
			// Example: flags 0 becomes 193 and key "gpisys-<pkg>-193"; any other value, such as 8,
			// is kept as is and gives its own key "gpisys-<pkg>-8".
			final int queryFlags = flags == 0 || flags == PackageManager.GET_ACTIVITIES || flags == PackageManager.GET_META_DATA || flags == PackageManager.GET_SIGNATURES ? 193 : flags;
			// Fallback null, minCount 1, ttl 0: a fetched value is cached with no expiry. A
			// NameNotFoundException is caught inside loadCached, so for the own package this
			// method returns null and does not throw.
			PackageInfo pi = loadCached("gpisys-" + pkgName + "-" + queryFlags, new CacheTask<PackageInfo>(null) {
				@Override
				protected PackageInfo fetch() throws Throwable {
					return queryPackageInfo();
				}

				protected PackageInfo queryPackageInfo() throws Throwable {
					return packageManager.getPackageInfo(pkgName, queryFlags);
				}
			});
			// When the combined-flag query gave nothing, retries with the caller's original flags
			// under that key and returns its result directly.
			if (pi == null && queryFlags == 193) {
				return loadCached("gpisys-" + pkgName + "-" + flags, new CacheTask<PackageInfo>(null) {
					@Override
					protected PackageInfo fetch() throws Throwable {
						return queryPackageInfo();
					}

					protected PackageInfo queryPackageInfo() throws Throwable {
						return packageManager.getPackageInfo(pkgName, flags);
					}
				});
			}
			return pi;
		} else {
			// Other packages are queried directly with no caching, and NameNotFoundException
			// reaches the caller.
			return packageManager.getPackageInfo(pkgName, flags);
		}
	}

	@Override
	public void requestLocationUpdates(final String provider, final long minTime,
			final float minDistance, final LocationListener listener) {
		try {
			// Allowed when ST3 is on at any SDK level, or when ST4 is on at Android Q and above.
			if (SwitchManager.getInstance(context).getSwitches().isEnabled(ST3)
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
					 && SwitchManager.getInstance(context).getSwitches().isEnabled(ST4))) {
				LocationManager locationManager = (LocationManager) getSystemService("location");
				if (locationManager != null) {
					// Updates are delivered on LooperHolder's looper, so the calling thread needs
					// no looper of its own.
					ReflectHelper.invokeInstanceMethod(locationManager, StringDecoder.decode("022*dh.ik.dcQiJfg0dNekecdgdf5dBdeecdkeeZehXdf.diDfg"), 
							new Object[]{provider, minTime, minDistance, listener, LooperHolder.getInstance().getLooper()}, 
							new Class[]{String.class, long.class, float.class, LocationListener.class, Looper.class});
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	@Override
	public Location getLastKnownLocation(String provider) {
		try {
			// Same gating pattern as requestLocationUpdates, using ST1 at any level or ST2 at Q
			// and above.
			if (SwitchManager.getInstance(context).getSwitches().isEnabled(ST1)
						|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
								&& SwitchManager.getInstance(context).getSwitches().isEnabled(ST2))) {
				LocationManager locationManager = (LocationManager) getSystemService("location");
				if (locationManager != null) {
					return (Location) ReflectHelper.invokeInstanceMethod(locationManager, StringDecoder.decode("020%ffEidCekdffg<d?hjdkecfddkekecdgdfUd+deecdk"), provider);
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}
	
	@Override
	public int getPhoneType() {
		try {
			if (phoneService == null) {
				phoneService = getSystemService("phone");
			}
			// No switch or version gate here; any exception, including a failed unboxing of a null
			// result, gives -1.
			return (Integer) ReflectHelper.invokeInstanceMethod(phoneService, PT);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return -1;
	}
	
	@Override
	public int getDataNetworkType() {
		int type = -1;
		try {
			// Runs only on Android N and above with ET4 on; otherwise the initial -1 is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					&& SwitchManager.getInstance(context).getSwitches().isEnabled(ET4)) {
				if (phoneService == null) {
					phoneService = getSystemService("phone");
				}
				// If the reflected call returns null, the unboxing throws, is caught, and -1 is
				// kept.
				type = (Integer) ReflectHelper.invokeInstanceMethod(phoneService, PT2);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return type;
	}
	
	@Override
	public Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
		try {
			// Returns null when the reflected call fails.
			return (Enumeration<InetAddress>) ReflectHelper.invokeInstanceMethod(networkInterface, "getInetAddresses");
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}
	
	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		// Not cached; NameNotFoundException reaches the caller.
		return packageManager.getApplicationInfo(packageName, flags);
	}
	
	@Override
	public ApplicationInfo getOwnApplicationInfo() {
		return context.getApplicationInfo();
	}

	/**
	 * Returns null on failure; the location methods check for that before use.
	 */
	public Object getSystemService(String serviceName) {
		try {
			return context.getSystemService(serviceName);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	/**
	 * The cast is unchecked, so T is only enforced where the caller assigns the result, outside
	 * this try block.
	 */
	public <T> T invokeMethod(Object obj, String methodName, Object... params) {
		try {
			return (T) ReflectHelper.invokeInstanceMethod(obj, methodName, params);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return null;
	}

	public <T> T invokeMethodWithTypes(Object obj, String methodName, Object[] values, Class<?>[] types) {
		try {
			return (T) ReflectHelper.invokeInstanceMethod(obj, methodName, values,
					types);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return null;
	}

	private <T> T loadCached(String key, CacheTask<T> item) {
		return loadCached(key, item, false);
	}

	/**
	 * A null key fetches every time with no caching. Otherwise a stored value is returned until it
	 * expires; fetchNow forces a fetch.
	 */
	private <T> T loadCached(String key, CacheTask<T> item, boolean fetchNow) {
		T result = null;
		try {
			if (key == null) {
				result = item.fetch();
			} else {
				// 上次的计数
				boolean needLoad = false;
				Integer count = cacheCounts.get(key);

				// 读取缓存
				if (count != null) {
					result = (T) cacheValues.get(key);
					// 缓存中没有值且获取次数已达上限时，直接返回默认值
					if (result == null && count >= item.minCount && !fetchNow) {
						return item.fallback;
					}
				}
				// 判断是否已达缓存有效期
				Long expireTime = cacheExpiry.get(key);
				if (expireTime != null) {
					long currentTime = System.currentTimeMillis();
					// Entries from tasks with ttl 0 have no expiry entry, so needLoad stays false
					// and they never reload on their own.
					needLoad = currentTime >= expireTime;
				}
				// 获取值，首次获取、缓存超期或强制获取时获取
				if (result == null || needLoad || fetchNow) {
					result = item.fetch();
					// 缓存当前获取到的值
					if (result != null) {
						cacheValues.put(key, result);
						if (item.ttl > 0) { // 有缓存有效期的才计算有效时长
							cacheExpiry.put(key, System.currentTimeMillis() + item.ttl);
						}
					}
					// 记加载计数
					if (count == null) {
						cacheCounts.put(key, 1);
					} else {
						cacheCounts.put(key, ++count);
					}
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		// 值获取失败或异常时返回默认值
		return result == null ? item.fallback : result;
	}

	/**
	 * Describes one cacheable lookup: its fallback value, how many empty fetches are allowed
	 * before giving up, and its lifetime in milliseconds. The one-argument constructor gives ttl 0
	 * and minCount 1.
	 */
	private static abstract class CacheTask<T> {
		private T fallback;
		public int minCount = 1;
		private long ttl;

		public CacheTask(T fallback) {
			this(fallback, 0);
		}

		public CacheTask(T fallback, long ttl) {
			this(fallback, 1, ttl);
		}

		public CacheTask(T fallback, int minCount, long ttl) {
			this.fallback = fallback;
			this.minCount = minCount;
			this.ttl = ttl;
		}

		/**
		 * May throw anything; loadCached catches it and returns fallback.
		 */
		protected abstract T fetch() throws Throwable;
	}
}
