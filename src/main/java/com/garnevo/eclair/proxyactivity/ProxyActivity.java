/*
 * Forwards each lifecycle event and result of this activity to a single listener held in a static
 * field. The listener is shared by every instance and stays until replaced. Lifecycle methods run
 * the superclass step first and then notify the listener. The permission and activity result
 * callbacks forward without calling the superclass. Nothing is forwarded while no listener is set.
 */
package com.garnevo.eclair.proxyactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProxyActivity extends Activity {
	/**
	 * Static, so a listener set before the activity starts receives events from any later
	 * instance.
	 */
	private static IAndroidCallbacks callback = null;
	
	public static void SetCallback(IAndroidCallbacks _callback) {
		callback = _callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (callback != null) {
			callback.onCreate(this, savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (callback != null) {
			callback.onDestroy(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (callback != null) {
			callback.onStart(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (callback != null) {
			callback.onStop(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (callback != null) {
			callback.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (callback != null) {
			callback.onPause(this);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		if (callback != null) {
			callback.onRequestPermissionsResult(this, requestCode, permissions, results);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callback != null) {
			callback.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
