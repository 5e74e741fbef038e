/*
 * Checks that ProxyActivity passes each lifecycle step to the static callback given to
 * SetCallback, along with a permission result and an activity result, in the order they happen.
 */
package com.garnevo.eclair.proxyactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {

    @After
    public void tearDown() {
        // The callback is static, so it is cleared here to keep it from seeing activities of later
        // tests.
        ProxyActivity.SetCallback(null);
    }

    @Test
    public void forwardsEachLifecycleAndResultEvent() {
        final List<String> events = new ArrayList<>();
        // Each method records one short string, so the whole sequence can be compared in a single
        // assertion.
        ProxyActivity.SetCallback(new IAndroidCallbacks() {
            public void onCreate(Activity activity, Bundle savedInstanceState) { events.add("onCreate"); }
            public void onDestroy(Activity activity) { events.add("onDestroy"); }
            public void onStart(Activity activity) { events.add("onStart"); }
            public void onStop(Activity activity) { events.add("onStop"); }
            public void onResume(Activity activity) { events.add("onResume"); }
            public void onPause(Activity activity) { events.add("onPause"); }
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results) {
                events.add("onRequestPermissionsResult " + requestCode + " " + results[0]);
            }
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                events.add("onActivityResult " + requestCode + " " + resultCode);
            }
        });
        // setup() runs create, start and resume, which are the first three expected events.
        ActivityController<ProxyActivity> controller = Robolectric.buildActivity(ProxyActivity.class).setup();
        // The result -1 is PERMISSION_DENIED, so the recorded text ends in -1.
        controller.get().onRequestPermissionsResult(3, new String[]{"p"}, new int[]{-1});
        // RESULT_OK is also -1, which gives "onActivityResult 4 -1"; the data intent is null.
        shadowOf(controller.get()).callOnActivityResult(4, Activity.RESULT_OK, null);
        // Pause, stop and destroy supply the last three events.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onRequestPermissionsResult 3 -1",
                "onActivityResult 4 -1", "onPause", "onStop", "onDestroy"), events);
    }
}
