package ir.evlevan.carstun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import ir.evlevan.carstun.fcm.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric, which plays the phone and the messaging host here. It hands the
 * service what the -D options give, then prints each notification posted and what a tap opens:
 *   mvn test -Dtest=RunApp -Dtoken=T [-Dcarstun.url=http://127.0.0.1:PORT/]
 *   mvn test -Dtest=RunApp -Dtitle=.. -Dmessage=.. -Dlink=.. -Did=.. -Dsave_link=..   (a data message)
 *   mvn test -Dtest=RunApp -Dnotification.title=.. -Dnotification.body=..   (a notification message)
 *   mvn test -Dtest=RunApp -DimageUrl=file:... [-Dtitle=.. -Dmessage=..]   (Utils' image form, as app code calls it)
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		// setupService creates the service and runs its onCreate, as the host would before handing
		// it messages.
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		if (System.getProperty("token") != null)
			service.onNewToken(System.getProperty("token"));

		Map<String, String> data = new HashMap<>();
		// Each Utils key also names its -D option, so -Dtitle and the like follow these constants.
		for (String key : new String[]{Utils.TITLE, Utils.MESSAGE, Utils.LINK, Utils.ID, Utils.SAVE_LINK})
			if (System.getProperty(key) != null)
				data.put(key, System.getProperty(key));
		// With -DimageUrl no data message is sent: only title and message reach Utils, as
		// notification 0.
		if (System.getProperty("imageUrl") != null)
			Utils.showNotification(System.getProperty(Utils.TITLE, ""), "", System.getProperty("imageUrl"), 0, "", "", "", "", context, null,
					System.getProperty(Utils.MESSAGE, ""));
		else if (!data.isEmpty())
			service.onMessageReceived(new RemoteMessage(data, null));
		// This is sent as well as any data message; both post as 0 when no id is given, so the
		// later replaces the earlier.
		if (System.getProperty("notification.title") != null || System.getProperty("notification.body") != null)
			service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification(
					System.getProperty("notification.title", ""), System.getProperty("notification.body", ""))));

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ "\", text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\""
					+ (notification.getLargeIcon() != null ? ", with an image" : ""));
			// A notification built with its tap disabled has no content intent.
			if (notification.contentIntent == null) {
				System.out.println("  a tap opens nothing");
				continue;
			}
			// The intent the PendingIntent wraps, read without launching it.
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			// ACTION_VIEW is the link form; any other tap is taken as the launch activity's
			// intent.
			if (Intent.ACTION_VIEW.equals(tap.getAction())) {
				System.out.println("  a tap opens " + tap.getData());
				continue;
			}
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
			TextView shown = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("  a tap opens the launch activity, showing \"" + shown.getText() + "\"");
		}
		System.out.println("stored: token \"" + Utils.getSharedPreferenceValue(context, Utils.TOKEN)
				+ "\", save_link \"" + Utils.getSharedPreferenceValue(context, Utils.SAVE_LINK)
				+ "\", HAS_HOTIFY \"" + Utils.getSharedPreferenceValue(context, Utils.HAS_HOTIFY) + "\"");
	}
}
