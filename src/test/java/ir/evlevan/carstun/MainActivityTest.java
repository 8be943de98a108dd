/*
 * Launches MainActivity under Robolectric with the app's own launch intent carrying a message
 * extra. It then checks both things onCreate does: it shows that message as the whole content
 * view, and it asks for the notification permission.
 */
package ir.evlevan.carstun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsTheMessageAndAsksForNotifications() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.putExtra("notificationMessage", "Hello");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// setContentView makes the TextView the only child of the android.R.id.content frame. The
		// permission check passes only when the emulated SDK is 33 or higher, since below that
		// onCreate makes no request.
		TextView shown = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Hello", shown.getText().toString());
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
