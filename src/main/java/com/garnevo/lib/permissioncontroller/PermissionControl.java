/*
 * Requests one runtime permission on behalf of Unity through a short-lived transparent activity.
 * requestPermission starts this activity with the Unity object name and a permission type code.
 * onCreate maps the code to a permission and asks the system, using the code as the request code.
 * The result callback reports success or failure to Unity by message and then finishes. Separate
 * static methods check the current grant state and whether a rationale should be shown, without
 * starting an activity.
 */
package com.garnevo.lib.permissioncontroller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * PermissionControlクラスでは、Android OSから権限を取得するために利用する
 */
public class PermissionControl extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    // 結果の送信先となるUnityのオブジェクト名
    private String sendObjectName;

    // 権限リクエストのリクエストコード
    private int currentRequestCode = 1;
    private boolean isInitialized;

    /**
     * Integer codes shared with the Unity caller: 0 camera, 1 external storage write, 2 fine
     * location.
     */
    private enum PermissionType {
        CAMERA(0),
        WRITE_EXTERNAL_STORAGE(1),
        ACCESS_FINE_LOCATION(2);

        private final int type;

        PermissionType(int type) {
            this.type = type;
        }

        /**
         * Linear search over the three constants; any other code throws IllegalArgumentException,
         * which propagates from getPermissionName to its callers.
         */
        public static PermissionType fromType(int type) {
            for (PermissionType permType : values()) {
                if (permType.type == type) return permType;
            }
            throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * The extra keys must match the ones read back in onCreate.
     */
    private static Intent createIntent(Context context, String gameObjectName, int permissionType) {
        Intent intent = new Intent(context, PermissionControl.class);
        Bundle bundle = new Bundle();
        bundle.putString("unityObjectName", gameObjectName);
        bundle.putInt("permissionType", permissionType);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no target object, so the activity closes without sending any
        // message.
        if (bundle == null) {
            finish();
            return;
        }

        sendObjectName = bundle.getString("unityObjectName");
        // A missing type reads as 0, which maps to CAMERA.
        int permissionType = bundle.getInt("permissionType");

        String permissionName = getPermissionName(permissionType);
        // The type doubles as the request code, so a fine-location request uses code 2 and the
        // result callback matches against it.
        currentRequestCode = permissionType;


        // A recreated activity asks no second time: the open request's result comes to it.
        if (inState == null) {
            ActivityCompat.requestPermissions(this, new String[]{permissionName}, currentRequestCode);
        }
    }

    /**
     * With no target name the result is logged and dropped, and Unity gets no reply.
     */
    private void sendMessageToUnity(final String methodName, final String message) {
        if (sendObjectName == null) {
            Log.e("XFlagControl", "sendObjectName is none");
            return;
        }

        LogDebug("sendMessageToUnity objectName=" + sendObjectName + ", message=" + message);
        UnityPlayer.UnitySendMessage(sendObjectName, methodName, message);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Another request code returns without finish, so the activity stays open. An empty result
        // (the dialog was dismissed or interrupted) counts as denied.
        if (requestCode != currentRequestCode) return;
        // Only the first result is checked, because exactly one permission is requested.
        boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            sendMessageToUnity("OnCheckPermissionSuccess", "Success");
        } else {
            sendMessageToUnity("OnCheckPermissionFailed", "Failed");
        }
        finish();
    }

    public static void LogDebug(final String log) {
        Log.d("PermissionControl", log);
    }

    private static String getPermissionName(int permissionType) {
        switch (PermissionControl.PermissionType.fromType(permissionType)) {
            case CAMERA:
                return Manifest.permission.CAMERA;
            case WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case ACCESS_FINE_LOCATION:
                return Manifest.permission.ACCESS_FINE_LOCATION;
            default:
                return null;
        }
    }

    /**
     * Reads the current grant state through the Unity activity's application context and shows no
     * dialog.
     */
    public static boolean checkPermission(int permissionType) {
        String permissionName = getPermissionName(permissionType);
        if (permissionName == null) {
            LogDebug("permission is null.");
            return false;
        }

        return (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), permissionName)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean shouldShowRationale(int permissionType) {
        String permissionName = getPermissionName(permissionType);
        if (permissionName == null) {
            LogDebug("permission is null.");
            return false;
        }

        // Per the support library, this returns true when the user has denied the permission
        // before without choosing not to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissionName);
    }

    /**
     * Returns immediately; the outcome arrives later as an OnCheckPermissionSuccess or
     * OnCheckPermissionFailed message to the named object.
     */
    public static void requestPermission(String unityObjectName, int permissionType) {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(createIntent(activity, unityObjectName, permissionType));
    }
}
