// Stand-in for the messaging library's base service (Firebase Cloud Messaging), which no reachable
// registry serves. The host creates the app's subclass and calls these two members; nothing else is here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
