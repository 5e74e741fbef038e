/*
 * Measures the memory used by the app's own process. It asks ActivityManager for memory info on a
 * one-element array holding the current PID, then sums the total PSS of the returned entries,
 * which the platform reports in kilobytes.
 */
package memoryutil.eclair.garnevo.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

public class MemoryUtil {
    private static long getUsedMemorySize() {
        long usedMemorySize = 0;

        Activity currentActivity = UnityPlayer.currentActivity;
        Application application = currentActivity.getApplication();
        Context context = application.getApplicationContext();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // プロセスのPID
        int pids[] = new int[1];
        pids[0] = android.os.Process.myPid();
        // プロセスからメモリ情報を取得
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
        for (Debug.MemoryInfo memoryInfo : memoryInfos) {
            usedMemorySize += memoryInfo.getTotalPss();
        }
        return usedMemorySize;
    }
}
