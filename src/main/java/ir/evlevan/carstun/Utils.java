/*
 * Posts the app's system notifications and holds shared helpers: server URL constants, payload and
 * preference keys, JSON readers that tolerate a null object, SharedPreferences accessors on one
 * private file, a broadcast sender and a device-name formatter. Each showNotification picks what a
 * tap opens: an ACTION_VIEW intent for a non-empty link, otherwise the app's launch intent. It
 * wraps that in a PendingIntent keyed by the notification id, builds the notification through an
 * initNotific overload, adds default alert flags, creates the package's channel on Android O and
 * later, and posts it. The image-URL path downloads the image itself and hands any decoded bitmap
 * to the bitmap overload.
 */
package ir.evlevan.carstun;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Holds only static members; the public constructor adds no state.
 */
public class Utils {

    // The system property carstun.url points the app at another server, such as a stand-in on this machine.
    public   static final   String   _URL = System.getProperty( "carstun.url" , "https://app-host.example/" ) ;
	/**
	 * Kept apart from _URL, so setting carstun.url does not change this host name.
	 */
	public   static final   String   _HOST_URL = "app-host.example" ;
    public   static final   String   GCM_SERVER_URL = _URL + "NotifyApi/gcm_register" ;
    public   static final   String   GCM_SERVER_UNREGISTER_URL = _URL + "NotifyApi/gcm_un_register" ;
    /**
     * ID, LINK, MESSAGE and TITLE are the data payload keys that sendNotify reads.
     */
    public   static final   String   ID = "id" ;
    public   static final   String   LINK = "link" ;
    public   static final   String   MESSAGE = "message" ;
    public   static final   String   TITLE = "title" ;
    /**
     * Preference key that both message paths in MyFirebaseMessagingService set to "x" when a
     * message arrives.
     */
    public   static final   String   HAS_HOTIFY = "HAS_HOTIFY" ;
    /**
     * Broadcast action and extra key that displayMessage uses together.
     */
    public   static final   String   GCM_DISPLAY_MESSAGE_ACTION = "ir.evlevan.carstun.DISPLAY_MESSAGE";
    public   static final   String   GCM_EXTRA_MESSAGE = "message";
    public   static final   String   CURRENT_LINK = "current_link";
    /**
     * Used both as a data payload key and as the preference key that the payload value is copied
     * to.
     */
    public   static final   String   SAVE_LINK = "save_link";
    /**
     * Preference key under which onNewToken stores the latest FCM token.
     */
    public   static final   String   TOKEN = "token";

    public Utils() {
	}

	/**
	 * Bitmap variant, called from sendNotify with empty message_view, message_title and showImage
	 * and a null bitmap. Text and title reach initNotific crossed, so message becomes the content
	 * title and title the content text.
	 */
	public static void showNotification( String message ,  String link ,int id , String message_view, String message_title , String showImage   , Context context ,Activity activity , String title  , boolean _disableLink , Bitmap bitmap )   {

		Intent intent =null ;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Context appContext = context.getApplicationContext();


		// A non-empty link takes precedence over every other option, so a tap opens it with
		// ACTION_VIEW.
		if ( link != null && link.length() > 0)
		{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));

		}
		else if( bitmap == null && ( showImage == null || !showImage.equals("1") ) )
		{
			// Reached only with no bitmap and showImage not "1". When both view texts are
			// non-null, as with sendNotify's empty strings, the launch intent carries no extras;
			// otherwise the message text is attached as notificationMessage.
			if( message_view != null && message_title != null)
				intent = appContext.getPackageManager().    getLaunchIntentForPackage(appContext.getPackageName());
			else {
				intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
				intent.putExtra("notificationMessage", message);
			}
		}
		else  intent =  appContext.getPackageManager().
				getLaunchIntentForPackage(appContext.getPackageName());

		// The notification id is the request code, and FLAG_UPDATE_CURRENT puts this call's extras on it. FLAG_IMMUTABLE
		// keeps the wrapped intent from being changed by the receiver and is required on Android 12 and later.
		PendingIntent pendingIntent  = PendingIntent.getActivity(context   , id   , intent  , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		// With _disableLink set, the notification gets no content intent, so a tap opens nothing.
		if( _disableLink )
			pendingIntent = null; // disable link

		 int   width      = 250;

		if( activity != null )
			width = activity.
					getWindowManager().getDefaultDisplay().getWidth() ;
		Notification notification = initNotific( pendingIntent , title , message , context , bitmap );


		 // Default lights, sound and vibration are OR-ed into the built notification's fields; on
		 // Android O and later the channel's settings govern alerts instead.
		 notification.defaults |= Notification.DEFAULT_LIGHTS;
		 notification.defaults |= 8;
		 notification.defaults |= Notification.DEFAULT_SOUND;
		 notification.flags |= 0x8000010;
		 notification.defaults |= Notification.DEFAULT_VIBRATE;

		// The channel id is the package name with its dots removed, so ir.evlevan.carstun becomes
		// irevlevancarstun, the same id initNotific gives the O builder. The channel only has to
		// exist before notify, so creating it after building is enough.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			String channelId = context.getPackageName().replace(".","" );
			NotificationChannel channel = new NotificationChannel(channelId,
					appContext != null ? appContext.getString(R.string.app_name) : "" ,
					NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
		}

		// Posting again with an id that is already shown replaces that notification, and
		// setOnlyAlertOnce keeps the replacement from alerting again.
		nm.notify( id   , notification);


	}


	/**
	 * message_view becomes the content text and message_title the content title, both with
	 * newlines flattened to spaces. Both are dereferenced, so both must be non-null. On O and
	 * later a new builder bound to the package channel is used, and on older versions the
	 * channel-less builder made first. A given bitmap becomes both the large icon and the image in
	 * the expanded layout.
	 */
	private static Notification initNotific(PendingIntent pendingIntent,
											CharSequence message_view, CharSequence message_title,
											Context context,  Bitmap bitmap ) {
		// Only the pre-O branches use this builder; the O branches set auto-cancel in their own
		// chains.
		Notification.Builder builder = new Notification.Builder(context);
		builder.setAutoCancel(true);


		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification notification=null ;
		if(bitmap!=null)
		{

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				notification = new Notification.Builder(context, context.getPackageName().replace(".","" ))

						.setContentTitle(message_title.toString().replace("\n"," "))
						.setContentText(message_view.toString().replace("\n"," "))
						.setSmallIcon(R.drawable.ic_launcher_96).
						setSound(defaultSound).
						setLargeIcon(bitmap).
						setAutoCancel(true).
						setContentIntent(pendingIntent)
						.setOnlyAlertOnce(true)
						.build();

			}
			else {

				notification = builder
						.setContentTitle(message_title.toString().replace("\n"," "))
						.setContentText(message_view.toString().replace("\n"," "))
						.setSmallIcon(R.drawable.ic_launcher_96).
						setSound(defaultSound).
						setLargeIcon(bitmap).
						setAutoCancel(true).
						setContentIntent(pendingIntent)
						.setOnlyAlertOnce(true)
						.build();
			}





		}
		else
		{ // with out bitmap
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				notification = new Notification.Builder(context, context.getPackageName().replace(".","" ))
						.setContentTitle(message_title.toString().replace("\n"," "))
						.setContentText(message_view.toString().replace("\n"," "))
						.setSmallIcon(R.drawable.ic_launcher_96).
						setSound(defaultSound).
						setAutoCancel(true).
						setContentIntent(pendingIntent)
						 .setOnlyAlertOnce(true)
						.build();

			}
			else {
				notification = builder
						.setContentTitle(message_title.toString().replace("\n"," "))
						.setContentText(message_view.toString().replace("\n"," "))
						.setSmallIcon(R.drawable.ic_launcher_96).
						setSound(defaultSound).
						setAutoCancel(true).
						setContentIntent(pendingIntent).
						setOnlyAlertOnce(true)
						.build();


			}
		}

		// Sets the expanded layout. Here only the title is flattened and the text keeps its line
		// breaks.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_msg);
		if(bitmap!=null)
		   contentView.setImageViewBitmap(R.id.ivNotifyMessage, bitmap);

		// Example: title "Sale\nToday" with text "A\nB" shows "Sale Today\nA\nB" in the expanded
		// view.
		contentView.setTextViewText(R.id.tvNotifyTitle, message_title.toString().replace("\n"," ") + "\n" + message_view);

		// Only the expanded view is replaced; the collapsed view still shows the builder's
		// flattened title and text.
		notification.bigContentView = contentView;
		return notification;


}



 

	/**
	 * Same as the next overload with _disableLink false, so a tap opens the chosen intent.
	 */
	public static void showNotification( String message ,  String link , String imageUrl ,int id , String message_view, String message_title , String showImage , String extra , Context context ,Activity activity , String title   ) {

		showNotification( message ,  link , imageUrl ,id , message_view ,  message_title ,  showImage , extra    , context ,activity , title   , false ) ;
	}


	/**
	 * Image-URL variant. The intent is chosen as in the bitmap variant, except that a non-empty
	 * imageUrl also forces the plain launch intent, and the fallback attaches both message and
	 * imageUrl as notificationMessage and base64NotifyImage. message becomes the content title and
	 * title the content text.
	 */
	public static void showNotification( String message ,  String link , String imageUrl ,int id , String message_view, String message_title , String showImage , String extra , Context context ,Activity activity , String title   , boolean _disableLink ) {

		Intent intent =null ;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Context appContext = context.getApplicationContext();


		if ( link != null && link.length() > 0)
		{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));

		}
		else if( imageUrl != null && imageUrl.length() > 0 || (showImage != null && showImage.equals("1") ) )
		{
			intent = appContext.getPackageManager().    getLaunchIntentForPackage(appContext.getPackageName());

		}
		else if( message_view != null && message_title != null)
			intent = appContext.getPackageManager().   getLaunchIntentForPackage(appContext.getPackageName());
		else  {
			 intent =  appContext.getPackageManager().
					getLaunchIntentForPackage(appContext.getPackageName());
			intent.putExtra("notificationMessage", message);
			intent.putExtra("base64NotifyImage", imageUrl);
		}

		PendingIntent pendingIntent  = PendingIntent.getActivity(context   , id   , intent  , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		if( _disableLink )
			pendingIntent = null ; // disable link
		int   width      = 250;

		if( activity != null )
			width = activity.
					getWindowManager().getDefaultDisplay().getWidth() ;
		Notification notification = initNotific( imageUrl ,  pendingIntent , title , message ,  context, _disableLink)	 ;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= 8;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= 0x8000010;
		notification.defaults |= Notification.DEFAULT_VIBRATE;


		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			String channelId = context.getPackageName().replace(".","" );
			NotificationChannel channel = new NotificationChannel(channelId,
					appContext != null ? appContext.getString(R.string.app_name) : "" ,
					NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
		}


		nm.notify( id   , notification);


	}


	/**
	 * Builds the notification for the image URL path: the image read from imageUrl goes through the
	 * bitmap form. Without one it sets no auto-cancel on O and later, but the sound is set on the
	 * notification too.
	 */
	private static Notification initNotific(String imageUrl, PendingIntent pendingIntent,
											CharSequence message_view, CharSequence message_title,
											Context context , boolean _disableLink) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setAutoCancel(true);


		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification notification=null ;
		Bitmap bitmap = null ;
		if(  imageUrl != null && imageUrl.length() > 0) {
			// The download runs on the calling thread and blocks it until the stream is read;
			// try-with-resources closes the stream whether or not the read succeeds.
			try ( InputStream in = new URL( imageUrl ).openStream() ) {
				// decodeStream returns null for data it can't decode, which leads to the text-only
				// branch just like a failed read.
				bitmap = BitmapFactory.decodeStream( in ) ;
			} catch ( IOException e ) {
				System.out.println("xxxx :image not read " + e );
			}
		}
		// An image that can't be read leaves the notification without one.
		if( bitmap != null ) {
			// The bitmap overload builds its own expanded view with the image, so this early
			// return skips the view and sound steps below.
			return initNotific( pendingIntent , message_view , message_title , context , bitmap ) ;
		}
		else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				notification = new Notification.Builder(context, context.getPackageName().replace(".","" ))
						.setContentTitle(message_title.toString().replace("\n"," "))
						.setContentText(message_view.toString().replace("\n"," ") )
						.setSmallIcon(R.drawable.ic_launcher_96)
						.setSound(defaultSound).
								setContentIntent(pendingIntent)
						.setOnlyAlertOnce(true)
						.build();
			} else {
				notification = builder
						.setContentTitle(message_title.toString().replace("\n"," "))
						.setContentText(message_view.toString().replace("\n"," ") )
						.setSmallIcon(R.drawable.ic_launcher_96)
						.setSound(defaultSound).setContentIntent(pendingIntent)
						.setOnlyAlertOnce(true)
						.build();

			}

		}

		// Only the text is set here; there is no bitmap, so the image slot stays untouched.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_msg);
		contentView.setTextViewText(R.id.tvNotifyTitle, message_title.toString().replace("\n"," ") + "\n" + message_view);

		notification.bigContentView = contentView;
		notification.sound = defaultSound;
		return notification;


	}




	/**
	 * The empty default matters only for a null object, since optString already yields "" for a
	 * missing key.
	 */
	public static String getAttribute(JSONObject obj , String attr)
	{
		return getAttribute( obj , attr , "") ;
	}
	/**
	 * Parse JSON object and return the value of supplied key if exists
	 * else it returns an empty string; returns the default when the object is null
	 *
	 */
	public static String getAttribute(JSONObject obj , String attr , String defaultValue){
		String attribute = defaultValue;
		if(obj!=null)
			attribute = obj.optString(attr);

	    return attribute;
	}	
	
	
	/**
	 * Returns false when the key is missing or its value is not a boolean; org.json's getBoolean
	 * also accepts the strings "true" and "false".
	 */
	public static boolean getAttributeBool(JSONObject obj , String attr){
		boolean attribute = false;
		try {
			attribute = obj.getBoolean(attr);
		} catch (JSONException e) {
			attribute = false;
		}

	    return attribute;
	}
	

	/**
	 * Three outcomes: 0 for a null object, -1 when the key is missing or its value can't be read
	 * as an int, otherwise the value itself. A stored 0 or -1 looks the same as these.
	 */
	public static int getAttributeInt(JSONObject obj , String attr){
		int attribute = 0;
		if(obj==null)
	    	return 0;
	    	
		try {
			attribute = obj.getInt(attr);
		} catch (JSONException e) {
			attribute = -1;
		}
	    return attribute;
	}

	/**
	 * Every preference helper here uses the same private file "MyPrefs". With a null context the
	 * getters return their defaults ("" or 0) and the setters do nothing.
	 */
	public static String getSharedPreferenceValue( Context _Context , String preference_key ){
		if( _Context == null )
			return "";
		SharedPreferences prefs = _Context.getSharedPreferences("MyPrefs", _Context.MODE_PRIVATE);
		String value = prefs.getString(preference_key, "");
		return value;

	}
	public static void setSharedPreferenceValue(Context _Context , String preference_key , String value  ){

		if( _Context == null )
			return ;

		SharedPreferences prefs = _Context.getSharedPreferences("MyPrefs", _Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(preference_key, value);
		// commit writes synchronously and blocks the caller until the write finishes.
		editor.commit();

	}

	/**
	 * Each key must be read with the type it was written with; reading a String-valued key through
	 * getInt or getLong throws ClassCastException.
	 */
	public static int getIntegerSharedPreferenceValue( Context _Context , String preference_key ){
		if( _Context == null )
			return 0;
		SharedPreferences prefs = _Context.getSharedPreferences("MyPrefs", _Context.MODE_PRIVATE);
		int value = prefs.getInt(preference_key, 0);
		return value;

	}
	public static void setIntegerSharedPreferenceValue(Context _Context , String preference_key , int value  ){

		if( _Context == null )
			return ;

		SharedPreferences prefs = _Context.getSharedPreferences("MyPrefs", _Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(preference_key, value);
		editor.commit();

	}
	public static void setLongSharedPreferenceValue(Context _Context , String preference_key , long value  ){

		if( _Context == null )
			return ;

		SharedPreferences prefs = _Context.getSharedPreferences("MyPrefs", _Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(preference_key, value);
		editor.commit();

	}
	public static long getLongSharedPreferenceValue(Context _Context , String preference_key ){
		if( _Context == null )
			return 0;
		SharedPreferences prefs = _Context.getSharedPreferences("MyPrefs", _Context.MODE_PRIVATE);
		long value = prefs.getLong(preference_key, 0);
		return value;

	}

	/**
	 * Sends an implicit broadcast with no target package; receivers registered for
	 * GCM_DISPLAY_MESSAGE_ACTION get the text under GCM_EXTRA_MESSAGE.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(GCM_DISPLAY_MESSAGE_ACTION);
		intent.putExtra(GCM_EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
	/**
	 * Example: manufacturer "acme" with model "X1" gives "Acme X1", and with model "acme X1" the
	 * prefix match returns "Acme X1" from the model alone. The match is case-sensitive, so "Acme"
	 * with "acme X1" gives "Acme acme X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public   static  String   getdeviceId(Context context) {
		return "" ;
	}


}
