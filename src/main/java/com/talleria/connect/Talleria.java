/*
 * Routes the SDK's launch intent to one of two screens, passing all extras along, and leaves
 * nothing of itself on the back stack.
 */
package com.talleria.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's entry activity. It shows nothing: it hands its extras on, to Badge when they name a
 * badgeID, else to AppExchange, and finishes.
 */
public class Talleria extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Only the presence of the badgeID key matters, not its value; no extras at all means
		// AppExchange.
		Intent next = new Intent(this, extras != null
				&& extras.containsKey("badgeID") ? Badge.class : AppExchange.class);
		if (extras != null)
			next.putExtras(extras);
		startActivity(next);
		// Without finish, Back from the next screen would return to this blank activity.
		finish();
	}
}
