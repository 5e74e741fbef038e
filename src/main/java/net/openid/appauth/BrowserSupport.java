/*
 * Chooses which installed browser activity opens an authorization request and makes
 * BrowserPackageHelper use it. getPackageNameToUse queries activities that view an http URL and
 * keeps those the helper counts as full browsers. It picks one through selectBrowser and caches it
 * in selectedBrowser, so later calls skip the query. forceUpdateBrowserPackageCache writes that
 * package into the helper's private field by reflection. buildBrowserIntent targets the cached
 * activity, so it builds an explicit intent only after a selection has been made.
 * removeCustomTabsExtraIfNeeded keeps the Custom Tabs session extra only for the signed
 * CHROME_PACKAGE_NAME package.
 */
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.customtabs.CustomTabsIntent;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BrowserSupport {

    // スマホ安心サービス
    private static final String SUMAFO_ANSHIN_SERVICE_PACKAGE_NAME = "jp.softbank.mb.parentalcontrols";
    private static final String CHROME_PACKAGE_NAME = "com.android.chrome";
    private static final String CHROME_SIGNATURE =
            "f0fd6c5b410f25cb25c3b53346c8972fae30f8ee7411df910480ad6b2d60db83";
    private static final String CHROME_CUSTOM_TABS_SESSION_KEY =
            "android.support.customtabs.extra.SESSION";

    /**
     * Serves only as a query to find which activities can view an http URL; this URL is never
     * opened here.
     */
    private static final Intent BROWSER_INTENT = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://www.example.com"));

    private Context context;
    private ResolveInfo selectedBrowser = null;
    private SignatureVerifier signatureVerifier;

    @VisibleForTesting
    BrowserSupport(@NonNull Context context, @NonNull SignatureVerifier signatureVerifier) {
        this.context = context;
        this.signatureVerifier = signatureVerifier;
    }

    public BrowserSupport(@NonNull Context context) {
        this(context, new SignatureVerifier(context));
    }

    /**
     * Chromeの場合だけCustomTabsIntentのsessionを用いる。
     */
    public void removeCustomTabsExtraIfNeeded(@NonNull CustomTabsIntent builtCustomTabsIntent) {
        Intent customTabsIntentBase = builtCustomTabsIntent.intent;
        String packageNameToUse = BrowserPackageHelper.getInstance().getPackageNameToUse(context);
        if (!isChrome(packageNameToUse)) {
            // The session extra is also removed when the name matches but the signature check
            // fails, since isChrome then returns false.
            customTabsIntentBase.removeExtra(CHROME_CUSTOM_TABS_SESSION_KEY);
        }
    }

    /**
     * 「スマホ安心サービス」がブラウザとして認識される場合に、回避してAuthRequestを開く。
     */
    public Intent buildBrowserIntent(@NonNull Uri requestUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, requestUri);
        // With no cached selection the intent stays implicit and the system resolves the handler.
        if (selectedBrowser != null) {
            intent.setClassName(selectedBrowser.activityInfo.packageName,
                    selectedBrowser.activityInfo.name);
        }
        return intent;
    }

    private boolean isChrome(@NonNull String packageName) {
        if (!packageName.equals(CHROME_PACKAGE_NAME)) {
            return false;
        }
        // A matching name is not enough; signatureVerifier must also accept the package against
        // CHROME_SIGNATURE.
        return signatureVerifier.verify(packageName, CHROME_SIGNATURE);
    }

    private boolean isBlacklistedBrowser(@NonNull String packageName) {
        return packageName.equals(SUMAFO_ANSHIN_SERVICE_PACKAGE_NAME);
    }

    /**
     * BrowserPackageHelper#mPackageNameToUse をリフレクションで書き換え、
     * ここで選択したブラウザを強制的に使わせる。
     */
    public void forceUpdateBrowserPackageCache() throws XflagTokenException {
        BrowserPackageHelper browserPackageHelper = BrowserPackageHelper.getInstance();

        String packageName = getPackageNameToUse(browserPackageHelper);
        // Null means no full browser was found, for example when the query returns no candidates
        // at all.
        if (packageName == null) {
            throw new XflagTokenException(ErrorCode.BROWSER_NOT_FOUND, "no available browsers");
        }

        try {
            Field packageNameCacheField = BrowserPackageHelper.class.getDeclaredField("mPackageNameToUse");
            packageNameCacheField.setAccessible(true);
            packageNameCacheField.set(browserPackageHelper, packageName);
        } catch (NoSuchFieldException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        }
    }

    @Nullable
    private String getPackageNameToUse(@NonNull BrowserPackageHelper browserPackageHelper) {
        // Once a browser is selected it is reused, so the installed activities are queried at most
        // once per successful selection on this instance.
        if (selectedBrowser != null) {
            return selectedBrowser.activityInfo.packageName;
        }
        PackageManager pm = context.getPackageManager();

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, MATCH_ALL adds matches that default filtering would otherwise leave out
            // of the query.
            flags = PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_ALL;
        } else {
            flags = PackageManager.GET_RESOLVED_FILTER;
        }

        List<ResolveInfo> resolved = pm.queryIntentActivities(BROWSER_INTENT, flags);

        List<ResolveInfo> browsers = selectFullBrowsers(browserPackageHelper, resolved);
        selectedBrowser = selectBrowser(browsers);
        if (selectedBrowser != null) {
            return selectedBrowser.activityInfo.packageName;
        }

        return null;
    }

    /**
     * 使用するBrowserを選択します。
     *  Chrome > 他のBrowser > スマホ安心サービス
     */
    @Nullable
    @VisibleForTesting
    ResolveInfo selectBrowser(@NonNull List<ResolveInfo> list) {
        // When every candidate is the blacklisted package, the first one is still returned rather
        // than null, making it a last resort.
        if (isIncludeOnlyBlacklistedBrowser(list)) {
            return list.get(0);
        }
        ResolveInfo resolveInfoToUse = null;
        // Example: for [blacklisted, A, B] the loop skips the first, takes A and keeps it over B.
        // For [A, signed Chrome package] it takes A, then replaces it and stops. An empty list
        // returns null.
        for (ResolveInfo resolveInfo: list) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (isBlacklistedBrowser(packageName)) {
                continue;
            }
            if (isChrome(packageName)) {
                resolveInfoToUse = resolveInfo;
                break;
            }
            if (resolveInfoToUse == null) {
                resolveInfoToUse = resolveInfo;
            }
        }
        return resolveInfoToUse;
    }

    /**
     * ブラックリストのBrowserだけが含まれているかどうか確認します
     */
    @VisibleForTesting
    boolean isIncludeOnlyBlacklistedBrowser(@NonNull List<ResolveInfo> list) {
        // An empty list counts as false so selectBrowser falls through to its loop and returns
        // null.
        if (list.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (ResolveInfo resolveInfo: list) {
            String packageName = resolveInfo.activityInfo.packageName;
            // The result stays true only if every entry is the blacklisted package; a single other
            // package makes it false.
            result &= isBlacklistedBrowser(packageName);
        }
        return result;
    }

    private List<ResolveInfo> selectFullBrowsers(@NonNull BrowserPackageHelper browserPackageHelper,
                                                 @NonNull List<ResolveInfo> resolveList) {
        List<ResolveInfo> fullBrowsers = new ArrayList<>();
        for (ResolveInfo info : resolveList) {
            // Handlers that isFullBrowser rejects are dropped here, before any preference order is
            // applied.
            if (browserPackageHelper.isFullBrowser(info)) fullBrowsers.add(info);
        }
        return fullBrowsers;
    }
}
