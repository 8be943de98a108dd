/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed token is saved and passed to
 * ServerUtilities.register, and each message becomes a system notification through
 * Utils.showNotification. A data payload is read key by key in sendNotify; otherwise the
 * notification payload's title and body are used.
 */
package ir.evlevan.carstun.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.evlevan.carstun.Utils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * sendNotify sets this to true on every data message; nothing in this class reads or clears
	 * it.
	 */
	public   static boolean   _CheckStartMessage = true ;
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		System.out.println("xxxxx :Refreshed token");
		// The token is stored before the register call, so the saved value does not depend on how
		// that call ends.
		Utils.setSharedPreferenceValue( this , Utils.TOKEN , token );

		ServerUtilities.register(this, token )  ;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		System.out.println("xxxx :111111");
		//Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			// Any non-empty data map takes this path, even when a notification payload is also
			// present.
			sendNotify( remoteMessage.getData()  ) ;



		}
		else
		{

			 System.out.println("xxxx :33333333");
			RemoteMessage.Notification notification = remoteMessage.getNotification();
			String content = notification.getBody();
			// The crossed argument order brings the notification's title back as the content title
			// and its body as the content text. The notification uses id 0, so each one replaces the last.
			Utils.showNotification(
					notification.getTitle(),
					"",
					"",
					0,
					"",
					"",
					"",
					"", this, null,   content );

			System.out.println("xxxx :44444444" + notification.getTitle() );

			Utils.setSharedPreferenceValue(   this, Utils.HAS_HOTIFY,  "x" );

		}

	}




	private void sendNotify(Map<String, String> data)  {

		// Set before any parsing, so the flag is stored even if a later step throws.
		Utils.setSharedPreferenceValue(   this, Utils.HAS_HOTIFY,  "x" );

		String msg = "" , title_text = "";
		// Copied only when present, so a link stored earlier survives messages that lack one.
		if(data.get(Utils.SAVE_LINK) != null)
	 		Utils.setSharedPreferenceValue(  this, Utils.SAVE_LINK,  data.get(Utils.SAVE_LINK) );

		_CheckStartMessage = true ;
		if( data.get( Utils.MESSAGE) != null)
			msg = data.get( Utils.MESSAGE);
		if( data.get(Utils.TITLE) != null)
			title_text = data.get(Utils.TITLE) ;

		String  link = "" ;
		if( data.get( Utils.LINK ) != null)
			link = data.get( Utils.LINK ) ;
		// A missing id leaves 0, so such messages replace one another; a non-numeric id makes
		// parseInt throw NumberFormatException before anything is shown.
		int  id  =0 ;

		 if( data.get(Utils.ID) != null)
			id = Integer.parseInt(data.get(Utils.ID));


 		// title_text is passed as message and becomes the content title, while msg is passed as
 		// title and becomes the content text.
 		Utils.showNotification( title_text ,link , id ,"" ,"" , "" , this, null  , msg , false , null );

 	}

}
