/*
 * Checks Utils through its static methods on Robolectric's application context. It covers the
 * image, layout and tap intent of posted notifications, tap extras across reposts, the JSON
 * readers' fallbacks, the "MyPrefs" preference helpers with and without a context, the message
 * broadcast and the device name. Results are read back through Robolectric shadows.
 */
package ir.evlevan.carstun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void notificationCarriesTheImageFromItsUrl() {
		// The image is a file: URI of the launcher icon, so no network is needed. The path is
		// relative, so the test must run from the module directory.
		String imageUrl = new File("src/main/res/drawable/ic_launcher_96.png").toURI().toString();
		Utils.showNotification("Title", "", imageUrl, 1, "", "", "", "", context, null, "Text");
		// The same call with a trailing true must still attach the image but leave contentIntent
		// null, so a tap opens nothing.
		Utils.showNotification("Title", "", imageUrl, 2, "", "", "", "", context, null, "Text", true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification withLink = shadowOf(nm).getNotification(1);
		assertEquals("Title", withLink.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(withLink.getLargeIcon());
		// The expanded view must use the notify_msg layout, and these arguments must make a tap
		// open MainActivity.
		assertEquals(R.layout.notify_msg, withLink.bigContentView.getLayoutId());
		assertEquals(MainActivity.class.getName(), shadowOf(withLink.contentIntent).getSavedIntent().getComponent().getClassName());
		Notification disabled = shadowOf(nm).getNotification(2);
		assertNotNull(disabled.getLargeIcon());
		assertNull(disabled.contentIntent);
	}

	@Test
	public void eachTapCarriesItsOwnMessage() {
		// Each pair posts twice under one id, which replaces the notification. The tap intent must
		// carry the later message, so extras from the earlier pending intent must not remain. Both
		// overloads are covered.
		Utils.showNotification("first", "", 1, null, null, "", context, null, "t", false, null);
		Utils.showNotification("second", "", 1, null, null, "", context, null, "t", false, null);
		Utils.showNotification("third", "", "", 2, null, null, "", "", context, null, "t");
		Utils.showNotification("fourth", "", "", 2, null, null, "", "", context, null, "t");

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("second", shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("notificationMessage"));
		assertEquals("fourth", shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getStringExtra("notificationMessage"));
	}

	@Test
	public void jsonHelpersGiveTheirDocumentedValues() throws Exception {
		JSONObject obj = new JSONObject("{\"s\":\"v\",\"b\":true,\"n\":\"12\",\"d\":3.9}");
		assertEquals("v", Utils.getAttribute(obj, "s"));
		// A missing key must give an empty string even when a default is passed. The default is
		// returned only when the object is null.
		assertEquals("", Utils.getAttribute(obj, "missing", "default"));
		assertEquals("default", Utils.getAttribute(null, "s", "default"));
		assertEquals("", Utils.getAttribute(null, "s"));
		assertTrue(Utils.getAttributeBool(obj, "b"));
		assertFalse(Utils.getAttributeBool(obj, "s"));
		assertFalse(Utils.getAttributeBool(obj, "missing"));
		assertEquals(12, Utils.getAttributeInt(obj, "n"));
		// A numeric value is cut toward zero, so 3.9 gives 3. A non-numeric or missing key gives
		// -1, and a null object gives 0.
		assertEquals(3, Utils.getAttributeInt(obj, "d"));
		assertEquals(-1, Utils.getAttributeInt(obj, "s"));
		assertEquals(-1, Utils.getAttributeInt(obj, "missing"));
		assertEquals(0, Utils.getAttributeInt(null, "n"));
	}

	@Test
	public void preferencesLiveInMyPrefsAndANullContextReadsDefaults() {
		Utils.setSharedPreferenceValue(context, "s", "v");
		Utils.setIntegerSharedPreferenceValue(context, "i", 5);
		// 1L << 40 is 1099511627776, which is beyond int range, so a value narrowed to int would
		// fail this check.
		Utils.setLongSharedPreferenceValue(context, "l", 1L << 40);
		assertEquals("v", context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("s", null));
		assertEquals("v", Utils.getSharedPreferenceValue(context, "s"));
		assertEquals(5, Utils.getIntegerSharedPreferenceValue(context, "i"));
		assertEquals(1L << 40, Utils.getLongSharedPreferenceValue(context, "l"));

		// With a null context, writes must not throw and reads must return each type's default.
		// The last check shows that the null-context write left the stored "v" in place.
		Utils.setSharedPreferenceValue(null, "s", "w");
		Utils.setIntegerSharedPreferenceValue(null, "i", 6);
		Utils.setLongSharedPreferenceValue(null, "l", 7L);
		assertEquals("", Utils.getSharedPreferenceValue(null, "s"));
		assertEquals(0, Utils.getIntegerSharedPreferenceValue(null, "i"));
		assertEquals(0L, Utils.getLongSharedPreferenceValue(null, "l"));
		assertEquals("v", Utils.getSharedPreferenceValue(context, "s"));
	}

	@Test
	public void displayMessageBroadcastsTheMessage() {
		Utils.displayMessage(context, "hello");

		Intent sent = shadowOf(context).getBroadcastIntents().get(0);
		assertEquals(Utils.GCM_DISPLAY_MESSAGE_ACTION, sent.getAction());
		assertEquals("hello", sent.getStringExtra(Utils.GCM_EXTRA_MESSAGE));
	}

	@Test
	public void deviceNameDoesNotRepeatTheBrand() {
		// The result names the manufacturer once, capitalised, whether or not the model already
		// starts with it: "acme X1" and "X1" both give "Acme X1".
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("acme X1");
		assertEquals("Acme X1", Utils.getDeviceName());
		ShadowBuild.setModel("X1");
		assertEquals("Acme X1", Utils.getDeviceName());
	}
}
