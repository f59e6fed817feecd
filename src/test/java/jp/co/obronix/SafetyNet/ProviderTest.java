/*
 * Checks Provider's three outcomes under Robolectric. A key gives state 1 and a JWS whose nonce
 * ends with the package name and a 13-digit millisecond time. An empty key gives state 2 with the
 * refusal text. A stopped activity leaves state 0. Each test must idle the main looper before the
 * reply shows.
 */
package jp.co.obronix.SafetyNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own freshly set-up
	 * activity.
	 */
	private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	@Test
	public void attestsWithKey() throws Exception {
		Provider provider = new Provider(controller.get(), "KEY");
		assertEquals(0, provider.getState());
		idle();
		assertEquals(1, provider.getState());
		assertNull(provider.getError());
		String payload = new String(Base64.getUrlDecoder().decode(provider.getResult().split("\\.")[1]));
		byte[] nonce = Base64.getDecoder().decode(new JSONObject(payload).getString("nonce"));
		// The first 24 nonce bytes are skipped, and the rest is the readable package:timestamp
		// text.
		String text = new String(nonce, 24, nonce.length - 24);
		assertTrue(text, text.matches("jp\\.co\\.obronix\\.SafetyNet:\\d{13}"));
	}

	@Test
	public void reportsRefusal() {
		Provider provider = new Provider(controller.get(), "");
		idle();
		assertEquals(2, provider.getState());
		assertNull(provider.getResult());
		assertEquals("Error: DEVELOPER_ERROR: API key is missing", provider.getError());
	}

	@Test
	public void stoppedActivityGetsNoReply() {
		Provider provider = new Provider(controller.get(), "KEY");
		controller.pause().stop();
		idle();
		assertEquals(0, provider.getState());
	}
}
