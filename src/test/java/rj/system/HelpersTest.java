/*
 * Checks, under Robolectric's simulated Android services, that SystemInfoManager reads the device
 * identity from Wi-Fi, secure settings and telephony, and that RegisterInfoManager stores, reads
 * and deletes a registration code and sends registration requests. Each test builds its managers
 * on the activity of its own test instance. The network test talks to a local RegisterServer on a
 * fixed port.
 */
package rj.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import register.RegisterServer;
import rj.system.info.SystemInfoManager;
import rj.system.register.RegisterInfoManager;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets a freshly set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void systemInfo() {
		WifiManager wifi = activity.getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi starts off so that the later isWifiEnabled assertion shows the key lookup puts it
		// back to its earlier state.
		wifi.setWifiEnabled(false);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);

		SystemInfoManager system = new SystemInfoManager(activity);
		// Wi-Fi is switched on to read the MAC, then back off.
		assertEquals("aa:bb:cc:dd:ee:ff", system.getDeviceKey());
		assertFalse(wifi.isWifiEnabled());
		assertEquals("a1b2c3", system.getAndroidId());

		// The same manager is reused across both phone types, so the test expects getDeviceType to
		// read the telephony state on each call: NONE gives TABLET and GSM gives PHONE.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals(SystemInfoManager.TABLET, system.getDeviceType());
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertEquals(SystemInfoManager.PHONE, system.getDeviceType());

		// An unknown key type such as 7 gives "UNKNOW", spelled exactly as the class returns it.
		assertEquals("MAC", system.getDeviceTypeName());
		assertEquals("MAC", system.getDeviceTypeName(SystemInfoManager.KEYTYPE_WIFIMAC));
		assertEquals("ANDROIDID", system.getDeviceTypeName(SystemInfoManager.KEYTYPE_ANDROIDID));
		assertEquals("UNKNOW", system.getDeviceTypeName(7));
	}

	@Test
	public void registerRecordCalls() throws Exception {
		RegisterInfoManager register = new RegisterInfoManager(activity);
		// A new temporary directory per run means no code is stored yet, so the first read is
		// null.
		register.setBasePath(Files.createTempDirectory("simu").toString());
		assertNull(register.getRegisterCode());

		register.setRegisterCode("CODE-42");
		assertEquals("CODE-42", register.getRegisterCode());
		// A plain code is no registration record: it does not decrypt.
		assertNull(register.getRegister());

		register.deleteRegister();
		assertNull(register.getRegisterCode());
	}

	@Test
	public void registerKeepsTheQueryThatTheUrlHolds() throws Exception {
		// The port must match the one in the registration URL below.
		RegisterServer server = new RegisterServer(18766);
		try {
			RegisterInfoManager register = new RegisterInfoManager(activity);
			// The URL already has a query, and the assertions expect lang=zh to arrive alongside
			// the registercode and agentcode parameters that register adds.
			register.setRegisterUrl("http://127.0.0.1:18766/serverpage/reg.ashx?lang=zh");
			register.register("CODE-42", "AG0001");
			assertEquals("zh", server.lastParams().get("lang"));
			assertEquals("CODE-42", server.lastParams().get("registercode"));
			assertEquals("AG0001", server.lastParams().get("agentcode"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void registerRefusesAnEmptyCodeOrAgentWithoutAskingTheServer() {
		RegisterInfoManager register = new RegisterInfoManager(activity);
		// This host is never contacted. The messages "registration code is empty" and "channel
		// dealer code is empty" come back before any request, and a null agent counts as empty.
		register.setRegisterUrl("http://www.register.example/unused");
		assertEquals("注册码为空", register.register("", "AG0001").getMessage());
		assertEquals("渠道商编码为空", register.register("CODE-42", null).getMessage());
	}
}
