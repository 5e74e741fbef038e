/*
 * Checks PermissionControl, the activity that requestPermission starts from
 * UnityPlayer.currentActivity to ask for a permission by type; type 0 asks for the camera. It
 * reports a grant or a refusal to the named Unity object and then finishes. Further tests check
 * that it ignores results under another request code, sends nothing when recreated during the
 * dialog, and rejects unknown types in its static checks.
 */
package com.garnevo.lib.permissioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionControlTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains messages from earlier tests, so the list assertions see only this test's
        // messages.
        UnityPlayer.takeMessages();
    }

    @Test
    public void requestPermissionReportsEachAnswerToUnity() {
        // Robolectric grants no permission by default, so type 0 starts unchecked and with no
        // rationale to show.
        assertFalse(PermissionControl.checkPermission(0));
        assertFalse(PermissionControl.shouldShowRationale(0));
        // The last answer is a dismissed dialog, which gives no grant entries.
        for (int[] answers : new int[][]{{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}}) {
            PermissionControl control = request(0);
            ShadowActivity.PermissionsRequest request = shadowOf(control).getLastRequestedPermission();
            assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
            // The answer is fed back under the request code the activity itself used.
            control.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
            // Every answer, the empty one included, ends the activity.
            assertTrue(control.isFinishing());
        }
        // The empty results array is reported as a failure, the same as an explicit denial.
        assertEquals(Arrays.asList("OnCheckPermissionSuccess Success", "OnCheckPermissionFailed Failed",
                        "OnCheckPermissionFailed Failed"),
                UnityPlayer.takeMessages());
        // Granting through the application shadow makes checkPermission report true.
        shadowOf(UnityPlayer.currentActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionControl.checkPermission(0));
    }

    @Test
    public void turningTheDeviceDuringTheDialogKeepsTheOneRequest() {
        PermissionControl.requestPermission("Permission", 0);
        // The activity is built from the intent that requestPermission started, so that intent's
        // extras reach it.
        ActivityController<PermissionControl> control = Robolectric.buildActivity(PermissionControl.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup();
        // Recreation must send no message, so the request made before it stays the only one
        // outstanding.
        control.recreate();
        assertEquals(Collections.emptyList(), UnityPlayer.takeMessages());
        // Code 0 is accepted for a type-0 request; the recreated instance reports the grant and
        // finishes.
        control.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("OnCheckPermissionSuccess Success"), UnityPlayer.takeMessages());
        assertTrue(control.get().isFinishing());
    }

    @Test
    public void ignoresAnotherRequestCode() {
        // Type 2 was requested here, so a result under code 0 is ignored: no message is sent and
        // the activity stays open.
        PermissionControl control = request(2);
        control.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.emptyList(), UnityPlayer.takeMessages());
        assertFalse(control.isFinishing());
    }

    @Test
    public void unknownPermissionTypeThrows() {
        // Types 3 and -1 are not accepted; both static checks throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PermissionControl.checkPermission(3));
        assertThrows(IllegalArgumentException.class, () -> PermissionControl.shouldShowRationale(-1));
    }

    private static PermissionControl request(int permissionType) {
        // Returns the activity after setup, by which time it has already made its permission
        // request.
        PermissionControl.requestPermission("Permission", permissionType);
        return Robolectric.buildActivity(PermissionControl.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
    }
}
