package ir.evlevan.carstun.fcm;

import android.content.Context;

import ir.evlevan.carstun.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerUtilities {

	/**
	 * Posts the token to the app's server as the form field Utils.TOKEN, on the calling thread.
	 * A server that can't be reached or answers with an error is only logged.
	 */
	public static void register(Context context, String token) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Utils.GCM_SERVER_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				// Encoding stops '+', '/', '&' or '=' in a token from changing the form; "a+b/1"
				// goes out as a%2Bb%2F1.
				out.write((Utils.TOKEN + "=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
			}
			// Reading the status waits for the server's answer; any status other than 200 counts
			// as not registered.
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status == HttpURLConnection.HTTP_OK)
				System.out.println("xxxx :token registered");
			else
				System.out.println("xxxx :token not registered, server answered " + status);
		} catch (IOException e) {
			System.out.println("xxxx :token not registered " + e);
		}
	}
}
