/*
 * Lists the activity lifecycle, permission-result and activity-result events that a host activity
 * forwards to a listener, each with the activity it came from.
 */
package com.garnevo.eclair.proxyactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IAndroidCallbacks {
	void onCreate(Activity activity, Bundle savedInstanceState);
	void onDestroy(Activity activity);
	void onStart(Activity activity);
	void onStop(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results);
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
