/*
 * Drives the registration screen against a RegisterServer listening on the port of
 * R.string.url_server. The tests check what the form shows, what a submitted code sends and which
 * message comes back. Every server started here is stopped afterwards, so the next test can bind
 * the same port.
 */
package com.cyrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import register.RegisterServer;

public class RegistrationTest extends AppTestBase {
	private RegisterServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the code, presses the button and waits for the registration task to answer. */
	private void register(String code) throws Exception {
		((EditText) activity.findViewById(R.id.code)).setText(code);
		activity.findViewById(R.id.sign_in_button).performClick();
		// The request runs off the main thread, so real time has to pass: up to 200 rounds of 50
		// ms, about 10 seconds. The loop ends as soon as a result message appears, and each round
		// runs whatever the request posted to the main looper.
		for (int i = 0; i < 200 && text(R.id.Register_result_message).isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		// A further simulated second runs any delayed UI changes that follow the message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void withoutRegistrationShowsTheRegistrationScreen() throws Exception {
		launch(null);
		// The device key is expected to be the Wi-Fi MAC address as WifiManager reports it.
		String deviceKey = activity.getSystemService(android.net.wifi.WifiManager.class).getConnectionInfo().getMacAddress();
		assertEquals(deviceKey, text(R.id.deviceCode));
		assertEquals(activity.getString(R.string.code_agent), text(R.id.agentCode));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.Register_status).getVisibility());
	}

	@Test
	public void reloginShowsTheRegistrationScreen() throws Exception {
		// The RELOGIN extra is expected to open the registration screen too.
		launch(new Intent(Intent.ACTION_MAIN).putExtra("RELOGIN", 1));
		assertEquals(activity.getString(R.string.code_agent), text(R.id.agentCode));
		assertTrue(activity.findViewById(R.id.sign_in_button).isShown());
	}

	@Test
	public void registerSendsTheCodeAndShowsTheRefusal() throws Exception {
		server = new RegisterServer(serverPort());
		launch(null);
		register("ABC-123");

		Map<String, String> sent = server.lastParams();
		assertEquals("ABC-123", sent.get("registercode"));
		assertEquals(activity.getString(R.string.code_agent), sent.get("agentcode"));
		assertEquals(text(R.id.deviceCode), sent.get("devicekey"));
		// devicetype is expected to be the literal MAC, naming the kind of key sent.
		assertEquals("MAC", sent.get("devicetype"));
		// The server refuses the code, and the message is expected to quote it; the form stays
		// open and the progress view stays hidden.
		assertTrue(text(R.id.Register_result_message), text(R.id.Register_result_message).contains("ABC-123"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.Register_status).getVisibility());
	}

	@Test
	public void registerWithTheFieldEmptyShowsTheErrorAndSendsNothing() throws Exception {
		server = new RegisterServer(serverPort());
		launch(null);
		activity.findViewById(R.id.sign_in_button).performClick();
		idle();

		EditText code = (EditText) activity.findViewById(R.id.code);
		assertEquals(activity.getString(R.string.error_field_required), code.getError().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.Register_status).getVisibility());
		// lastParams stays null because no request reached the server.
		assertNull(server.lastParams());
	}

	@Test
	public void registerWithTheServerStoppedShowsTheConnectionFailure() throws Exception {
		launch(null);
		// No server is started here, so the connection to the port fails.
		register("ABC-123");
		assertEquals("服务器连接失败", text(R.id.Register_result_message));
	}
}
