/*
 * Hosts the login flow for XFlagControl. Creating the activity asks XFlagControl to start login
 * against it. The result delivered to onActivityResult is handed to the account provider, and then
 * the activity closes.
 */
package com.garnevo.skewer.unity.platformwrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.garnevo.skewer.account.XflagAccountProvider;

public class LoginStepActivity extends AppCompatActivity {

    public LoginStepActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login starts when this activity is first created, and its result comes back through
        // onActivityResult, also to an instance recreated from saved state.
        if (savedInstanceState == null) {
            XFlagControl.getInstance().requestLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity exists only to receive this result, so it finishes after any result,
        // whatever the request code.
        XflagAccountProvider.getInstance().handleLoginActivityResult(this, requestCode, resultCode, data);
        finish();
    }

    /**
     * Always returns true. Launching needs an Activity context, such as the Unity player's current
     * activity.
     */
    public static boolean createActivity(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, LoginStepActivity.class));
        return true;
    }
}
