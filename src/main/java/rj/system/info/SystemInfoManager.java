/*
 * Reads device identifiers and form-factor hints from an Activity's system services. The
 * TelephonyManager and WifiManagerEx are created on first use and then reused, and every telephony
 * and Wi-Fi getter goes through the private accessors. getDeviceKey, the identifier that
 * registrations are bound to, is the Wi-Fi MAC; the Android ID is offered separately for when that
 * is empty. Telephony getters pass on whatever the platform returns, which may be null.
 */
package rj.system.info;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.UUID;

public class SystemInfoManager {

	private TelephonyManager telephonyManager;
	private WifiManagerEx wifiManager;

	/**
	 * Values returned by getDeviceType and getDeviceType2.
	 */
	public static final int PHONE = 0;
	public static final int TABLET = 1;

	/**
	 * Key-type codes that getDeviceTypeName(int) maps to names.
	 */
	public static final int KEYTYPE_WIFIMAC = 0;

	public static final int KEYTYPE_ANDROIDID = 1;

	private Activity activiy;

	public SystemInfoManager(Activity activiy) {
		this.activiy = activiy;
	}

	/**
	 * Lazy holder with no synchronization, so concurrent first calls may each fetch the service.
	 */
	private TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) activiy
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	private WifiManagerEx getWifiManager() {
		if (wifiManager == null) {
			wifiManager = new WifiManagerEx(activiy);
		}
		return wifiManager;
	}

	public String getDeviceId() {
		TelephonyManager tm = getTelephonyManager();
		return tm.getDeviceId();
	}

	public String getSubscriberId() {
		TelephonyManager tm = getTelephonyManager();
		return tm.getSubscriberId();
	}

	/**
	 * Reads the ro.serialno system property by reflection on android.os.SystemProperties. Returns
	 * "unknown" when the property is unset and null when the reflective lookup or call throws.
	 */
	public String getSerialno() {

		String serialnum = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// get is static, so the first invoke argument is ignored.
			serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ignored) {
		}
		return serialnum;
	}

	/**
	 * Gives a new random value on each call, so it cannot identify a device across calls.
	 */
	public String getUUID() {
		return UUID.randomUUID().toString();
	}

	public String getAndroidId() {
		ContentResolver ar = activiy.getContentResolver();
		return Settings.Secure.getString(ar, Settings.Secure.ANDROID_ID);
	}

	/**
	 * Classifies by radio: a device reporting PHONE_TYPE_NONE counts as TABLET, and any other
	 * phone type counts as PHONE.
	 */
	public int getDeviceType() {
		TelephonyManager tm = getTelephonyManager();
		int type = tm.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			return TABLET;
		}
		return PHONE;
	}

	/**
	 * Classifies by screen instead: the result is TABLET only when the configuration reports at
	 * least XLARGE layout. Below HONEYCOMB, or when reflection fails, it stays PHONE.
	 */
	public int getDeviceType2() {
		int type = PHONE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Configuration con = activiy.getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						Configuration.SCREENLAYOUT_SIZE_XLARGE);
				if (r) {
					type = TABLET;
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return type;
	}

	public String getDeviceTypeName() {
		return "MAC";
	}

	/**
	 * Codes other than the two key types fall through to "UNKNOW"; for example,
	 * getDeviceTypeName(5) returns "UNKNOW".
	 */
	public String getDeviceTypeName(int type) {
		String name = "UNKNOW";
		switch (type) {
		case KEYTYPE_WIFIMAC:
			name = "MAC";
			break;
		case KEYTYPE_ANDROIDID:
			name = "ANDROIDID";
			break;
		}
		return name;
	}

	public String getTelNO() {
		TelephonyManager tm = getTelephonyManager();
		return tm.getLine1Number();
	}

	/**
	 * Can block for seconds, because WifiManagerEx polls until a MAC appears.
	 */
	public String getWifiMac() {
		WifiManagerEx wm = getWifiManager();
		return wm.getMac();
	}

	/**
	 * The device key is the Wi-Fi MAC, and it is null or empty when none could be read.
	 */
	public String getDeviceKey() {
		return getWifiMac();
	}

	/**
	 * Maps a TelephonyManager network-type constant to a label; several newer types and any
	 * unlisted value yield "UNKNOWN".
	 */
	private String getNetworkTypeName(int type) {
		String name;
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			name = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			name = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			name = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			name = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			name = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			name = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			name = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			name = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			name = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			name = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			name = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			name = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			name = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			name = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			name = "1xRTT";
			break;
		default:
			name = "UNKNOWN";
			break;
		}
		return name;
	}

}
