/*
 * Calls MyFirebaseMessagingService directly, as the messaging host would, and checks both of its
 * entry points. onNewToken must store the token whether or not the server answers; one test runs a
 * local HTTP server in a separate JVM to see the post arrive. onMessageReceived must post a
 * notification whose id, title, text and tap intent come from a data payload or from a
 * notification payload.
 */
package ir.evlevan.carstun.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import ir.evlevan.carstun.MainActivity;
import ir.evlevan.carstun.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

	/**
	 * Reads back the notification posted under an id from Robolectric's shadow of the notification
	 * manager.
	 */
	private Notification posted(int id) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private Intent tapOf(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void newTokenIsStoredAndPostedToTheServer() throws Exception {
		// The server runs in its own java process on the port from the notify.port property. Error
		// output is merged into the same stream that the test reads.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NotifyApiServer.java",
				System.getProperty("notify.port")).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// Waits for the server's listening line, so its socket is bound before the token is
			// posted.
			assertTrue(out.readLine().contains("listening"));

			// The space, + and / must survive form encoding and the server's decoding. The post
			// has to finish before onNewToken returns.
			service.onNewToken("token a+b/1");

			assertEquals("token a+b/1", Utils.getSharedPreferenceValue(context, Utils.TOKEN));
			// the stand-in prints the token before it answers, so it is there by now
			assertTrue(out.ready());
			// The count is 1 because each run starts a fresh server process.
			assertEquals("registered token 1: token a+b/1", out.readLine());
		} finally {
			// The process is killed in finally, so a failed assertion does not leave it holding
			// the port.
			server.destroy();
		}
	}

	@Test
	public void newTokenIsStoredWhenTheServerCantBeReached() {
		// No server is started here, so the post fails, yet the token must still be stored.
		service.onNewToken("token-2");

		assertEquals("token-2", Utils.getSharedPreferenceValue(context, Utils.TOKEN));
	}

	@Test
	public void dataMessageWithLinkOpensTheLink() {
		Map<String, String> data = new HashMap<>();
		data.put(Utils.TITLE, "Sale");
		// The newline must show as a space in the text. The ID value 7 becomes the notification
		// id, and the link makes the tap an ACTION_VIEW of that URI.
		data.put(Utils.MESSAGE, "Half price\ntoday");
		data.put(Utils.LINK, "https://example.org/sale");
		data.put(Utils.ID, "7");
		data.put(Utils.SAVE_LINK, "https://example.org/saved");

		service.onMessageReceived(new RemoteMessage(data, null));

		Notification notification = posted(7);
		assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Half price today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Intent.ACTION_VIEW, tapOf(notification).getAction());
		assertEquals(Uri.parse("https://example.org/sale"), tapOf(notification).getData());
		assertEquals("https://example.org/saved", Utils.getSharedPreferenceValue(context, Utils.SAVE_LINK));
		assertEquals("x", Utils.getSharedPreferenceValue(context, Utils.HAS_HOTIFY));
	}

	@Test
	public void dataMessageWithMissingFieldsOpensTheLaunchActivity() {
		Map<String, String> data = new HashMap<>();
		// The data holds only a message, so the title falls back to "", the id to 0, and with no
		// link the tap opens MainActivity.
		data.put(Utils.MESSAGE, "No title");

		service.onMessageReceived(new RemoteMessage(data, null));

		Notification notification = posted(0);
		assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("No title", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), tapOf(notification).getComponent().getClassName());
		assertEquals("x", Utils.getSharedPreferenceValue(context, Utils.HAS_HOTIFY));
	}

	@Test
	public void notificationMessageShowsTitleAndBody() {
		// RemoteMessage turns the null data map into an empty one, so only the notification
		// payload applies; it is posted under id 0.
		service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Service due", "Oil change")));

		Notification notification = posted(0);
		assertNotNull(notification);
		assertEquals("Service due", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Oil change", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), tapOf(notification).getComponent().getClassName());
		assertEquals("x", Utils.getSharedPreferenceValue(context, Utils.HAS_HOTIFY));
	}
}
