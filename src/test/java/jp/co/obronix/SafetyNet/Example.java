/*
 * Runs one Provider under Robolectric with the API key taken from the key system property (empty
 * when unset), then prints its final state, result and error.
 */
package jp.co.obronix.SafetyNet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// Plays the game: builds an activity, sends, polls each 16 ms frame, prints the answer.
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Provider provider = new Provider(activity, System.getProperty("key", ""));
		// State 0 means no reply has arrived yet, so this loop never ends if no reply ever comes.
		while (provider.getState() == 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		System.out.println("state: " + provider.getState());
		System.out.println("result: " + provider.getResult());
		System.out.println("error: " + provider.getError());
	}
}
