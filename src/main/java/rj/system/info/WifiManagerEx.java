/*
 * Reads the Wi-Fi connection info, switching Wi-Fi on for the duration if it was off so that a MAC
 * address becomes available. getWifiInfo polls until the MAC is non-empty or its retry budget runs
 * out, then restores the earlier enabled state; getMac returns that info's address.
 */
package rj.system.info;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiManagerEx {
	private WifiManager wifi;
	/**
	 * Enabled state seen at the start of the latest getWifiInfo call, used to restore it
	 * afterwards.
	 */
	private boolean sourceState = false;

	/**
	 * Poll budget of 50 retries at 300 ms each, which adds up to about 15 seconds of sleeping at
	 * most.
	 */
	private static final int MAXTIME = 50;
	private Activity activiy;

	public WifiManagerEx(Activity activiy) {
		this.activiy = activiy;
	}

	private WifiManager getWifiManager() {
		if (wifi == null) {
			wifi = (WifiManager) activiy.getSystemService(Context.WIFI_SERVICE);
		}
		return wifi;
	}

	public WifiInfo getWifiInfo() {
		WifiInfo wifiInfo;
		boolean ret = false;
		WifiManager wifi = getWifiManager();
		sourceState = wifi.isWifiEnabled();
		if (!sourceState) {
			wifi.setWifiEnabled(true);
			ret = true;
		}
		wifiInfo = wifi.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		int time = MAXTIME;
		// Blocks the calling thread for the whole polling period.
		while ((mac == null || mac.equals("")) && time > 0) {
			try {
				Thread.currentThread().sleep(300);
				wifiInfo = wifi.getConnectionInfo();
				mac = wifiInfo.getMacAddress();
				time--;
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				if (ret) {
					wifi.setWifiEnabled(sourceState);
				}
			}
		}
		// ret is true only when this call switched Wi-Fi on, so Wi-Fi that was already enabled is
		// never turned off here.
		if (ret) {
			wifi.setWifiEnabled(sourceState);
		}
		return wifiInfo;
	}

	public String getMac() {
		WifiInfo info = getWifiInfo();
		return info.getMacAddress();
	}
}
