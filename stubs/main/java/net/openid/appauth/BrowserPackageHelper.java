package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for AppAuth's older browser helper, absent from AppAuth 0.7.1: it chooses the package
 * of a full browser once and keeps it in {@code mPackageNameToUse}, which BrowserSupport
 * overwrites by reflection.
 */
public class BrowserPackageHelper {
    private static BrowserPackageHelper instance;

    private String mPackageNameToUse;

    public static synchronized BrowserPackageHelper getInstance() {
        if (instance == null) {
            instance = new BrowserPackageHelper();
        }
        return instance;
    }

    public String getPackageNameToUse(Context context) {
        if (mPackageNameToUse != null) {
            return mPackageNameToUse;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> resolved = context.getPackageManager()
                .queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo info : resolved) {
            if (isFullBrowser(info)) {
                mPackageNameToUse = info.activityInfo.packageName;
                break;
            }
        }
        return mPackageNameToUse;
    }

    /**
     * True when the resolved filter takes VIEW intents in the BROWSABLE category for both http and
     * https.
     */
    public boolean isFullBrowser(ResolveInfo resolveInfo) {
        IntentFilter filter = resolveInfo.filter;
        if (filter == null || !filter.hasAction(Intent.ACTION_VIEW)
                || !filter.hasCategory(Intent.CATEGORY_BROWSABLE)) {
            return false;
        }
        return filter.hasDataScheme("http") && filter.hasDataScheme("https");
    }
}
