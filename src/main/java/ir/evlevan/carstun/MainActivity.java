package ir.evlevan.carstun;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's launch activity. A notification without a link opens it; it shows the
 * "notificationMessage" extra that Utils puts on the launch intent.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		// A launch without the extra gives null here, which TextView shows as empty text.
		message.setText(getIntent().getStringExtra("notificationMessage"));
		// Tests read this view back as child 0 of android.R.id.content.
		setContentView(message);

		// From Android 13 on, notifications are shown only once the user allows them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
	}
}
