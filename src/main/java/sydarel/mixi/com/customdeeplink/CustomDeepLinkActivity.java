/*
 * Saves an incoming deep link's full URI under its scheme in the app's player-prefs
 * SharedPreferences file, then starts AndroidPlugin in a new task and finishes itself. The static
 * handler and static activity reference are shared: onCreate sets the reference and posts the
 * message, and the handler clears it afterwards.
 */
package sydarel.mixi.com.customdeeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.onevcat.uniwebview.AndroidPlugin;

public class CustomDeepLinkActivity extends Activity {

	private static Activity mThisActivity = null;
	private static Handler mMoveActivityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null reference means the forward already happened, so a second message does
			// nothing.
			if (mThisActivity != null) {
				Intent forwardIntent = new Intent(mThisActivity.getApplication(), AndroidPlugin.class );
				forwardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mThisActivity.startActivity(forwardIntent);
				mThisActivity.finish();
				mThisActivity = null;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = this.getApplicationContext();

		// Store the full deep link under its scheme in the Unity player prefs
		try {
			// Intent data without a URI throws here, and the catch skips storing, but forwarding
			// below still runs.
			String customDeepLink = getIntent().getData().toString();
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			e.putString(getIntent().getData().getScheme(), customDeepLink);
			e.commit();
		} catch (Exception ex){}		
		mThisActivity = this;
		// The forward runs about 10 ms later on the handler's thread, not inside onCreate.
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
	}
}
