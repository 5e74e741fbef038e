/*
 * Checks that MemoryUtil's private static getUsedMemorySize reports the total PSS, using the
 * ProcessMemory shadow that Config installs for ActivityManager. The shadow answers any pid list
 * with one MemoryInfo.
 */
package memoryutil.eclair.garnevo.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryUtilTest.ProcessMemory.class)
public class MemoryUtilTest {

    /** The device's figures: Robolectric's ActivityManager has no process memory info. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // The expected total is 300 + 20 + 1 = 321.
            info.dalvikPss = 300;
            info.nativePss = 20;
            info.otherPss = 1;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void getUsedMemorySizeByNameGivesTheTotalPss() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The method is private, so it is found by name and made accessible; it is static, so
        // invoke gets a null receiver. The result is a boxed Long, so it is compared with 321L,
        // not 321.
        Method method = Class.forName("memoryutil.eclair.garnevo.com.MemoryUtil").getDeclaredMethod("getUsedMemorySize");
        method.setAccessible(true);
        assertEquals(321L, method.invoke(null));
    }
}
