/*
 * Bridges Unity script calls to the account and backup libraries through one lazily created
 * instance. Unity calls the static FromUnity methods, which delegate to private instance methods.
 * initializeFromUnity must succeed first; until isInitialized is set, the other operations return
 * false, null or nothing. Results from login, upload and restore arrive through callbacks. They
 * are forwarded with UnityPlayer.UnitySendMessage to the game object named at initialization,
 * using the method names in UnityResult. Sign-in runs through LoginStepActivity, which calls back
 * into requestLogin.
 */
package com.garnevo.skewer.unity.platformwrapper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.backup.Backup;
import com.garnevo.skewer.backup.DownloadCallback;
import com.garnevo.skewer.backup.NotifyCompletedCallback;
import com.garnevo.skewer.backup.UploadCallback;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.token.XflagTokenException;

import java.util.Locale;

public final class XFlagControl {
    /**
     * Request code passed to provider.login for the login activity result.
     */
    private static final int LOGIN_REQUEST_CODE = 100;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static XFlagControl instance;
    private XflagAccountProvider provider;

    private boolean isInitialized;
    /**
     * Name of the Unity game object that receives every result message. While it is null,
     * sendMessageToUnity drops messages.
     */
    private String sendObjectName;
    /**
     * Timeouts in seconds given to each new Backup; both are set once, at initialization.
     */
    private int myDownloadTimeoutSeconds;
    private int myUploadTimeoutSeconds;

    private XFlagControl() {
    }

    /**
     * Runs once: later calls return at once, so the configuration cannot change after the first
     * success. isInitialized is set last. If fromType throws on an unknown environment, the fields
     * above are already stored, but the instance stays uninitialized.
     */
    private void initWithConfig(String sendObjectName, String clientId, String appKey, byte[] clientSecret, int environment, int myDownloadTimeoutSeconds, int myUploadTimeoutSeconds) {
        if (isInitialized) {
            return;
        }
        this.sendObjectName = sendObjectName;
        this.myDownloadTimeoutSeconds = myDownloadTimeoutSeconds;
        this.myUploadTimeoutSeconds = myUploadTimeoutSeconds;

        // Environment
        Environment.Endpoint endpoint = getEndpoint(environment);
        Environment.setEndpoint(endpoint);

        // XflagAccount
        XflagAccountProvider.init(UnityPlayer.currentActivity.getApplicationContext(), appKey, new XflagAccountProvider.ClientInfo(clientId, clientSecret), false);
        provider = XflagAccountProvider.getInstance();

        isInitialized = true;
    }

    /**
     * Maps the integer from Unity to an endpoint: 0 gives PRODUCTION, 1 gives STAGING and 2 gives
     * SANDBOX. Any other value makes fromType throw IllegalArgumentException before the switch
     * runs.
     */
    private Environment.Endpoint getEndpoint(int environment) {
        XFGEnvironment env = XFGEnvironment.fromType(environment);
        Environment.Endpoint endpoint = null;

        switch (env) {
            case PRODUCTION:
                endpoint = Environment.Endpoint.PRODUCTION;
                break;
            case STAGING:
                endpoint = Environment.Endpoint.STAGING;
                break;
            case SANDBOX:
                endpoint = Environment.Endpoint.SANDBOX;
                break;
            default:
                Log.e("XFlagControl", "type is not found from XFGEnvironment");
                endpoint = Environment.Endpoint.STAGING;
                break;
        }
        return endpoint;
    }

    /**
     * result.getResultName() picks the Unity method to call. For example, UPLOAD_FAILED calls
     * OnUploadFailed with the error code as text.
     */
    private void sendMessageToUnity(UnityResult result, String message) {
        if (sendObjectName == null) {
            Log.e("XFlagControl", "sendObjectName is none");
            return;
        }
        UnityPlayer.UnitySendMessage(sendObjectName, result.getResultName(), message);
    }

    /**
     * Sets the provider locale from the two Unity strings, for example "en" and "US", then starts
     * LoginStepActivity. True means only that login was started; the outcome arrives later as a
     * Unity message.
     */
    private boolean signIn(String language, String country) {
        if (!isInitialized) {
            return false;
        }
        Locale locale = new Locale(language, country);
        provider.setLocale(locale);

        LoginStepActivity.createActivity(UnityPlayer.currentActivity);
        return true;
    }

    private void onSignInSuccess(final XflagAccount account) {
        sendMessageToUnity(UnityResult.SIGNIN_SUCCESS, account.getUserId());
    }

    private void onSignInFail(final XflagException e) {
        sendMessageToUnity(UnityResult.SIGNIN_FAILED, String.valueOf(e.getCode()));
    }

    private void onSignInCancel() {
        sendMessageToUnity(UnityResult.SIGNIN_CANCEL, "cancel");
    }

    /**
     * Called from LoginStepActivity.onCreate. Success sends SIGNIN_SUCCESS with the user id,
     * cancel sends SIGNIN_CANCEL with the text cancel, and failure sends SIGNIN_FAILED with the
     * numeric error code. When not initialized, nothing is sent to Unity.
     */
    public void requestLogin(@NonNull Activity activity) {
        if (!isInitialized || provider == null) {
            return;
        }

        provider.login(activity,
                LOGIN_REQUEST_CODE, new XflagAccountProvider.AuthenticatorCallback() {

                    @Override
                    public void onSuccess(final XflagAccount account) {
                        onSignInSuccess(account);
                    }

                    @Override
                    public void onCancel() {
                        onSignInCancel();
                    }

                    @Override
                    public void onFail(final XflagTokenException e) {
                        onSignInFail(e);
                    }
                });
    }

    /**
     * Signed in means initialized and the provider reports a logged-in account.
     */
    private boolean isSignIn() {
        if (!isInitialized || provider == null || provider.getLogindAccount() == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when not initialized; otherwise the logout result is not reported.
     */
    private boolean signOut() {
        if (!isInitialized) {
            return false;
        }
        provider.logout();
        return true;
    }

    /**
     * Returns false without starting anything when the user is not signed in or either string is
     * null or empty. True means only that the upload was started. getBytes encodes with the
     * platform default charset, and onRestoreSuccess decodes with that same default.
     */
    private boolean upload(final String gameUserId, final String content, final boolean isSendMail) {
        if (!isInitialized || !isSignIn() || TextUtils.isEmpty(gameUserId) || TextUtils.isEmpty(content)) {
            return false;
        }
        // A new Backup is built for each request from the timeouts stored at initialization.
        final Backup backup = new Backup(myDownloadTimeoutSeconds, myUploadTimeoutSeconds);
        backup.upload(content.getBytes(), gameUserId, new UploadCallback() {
            @Override
            public void onSuccess() {
                // The completion notice goes out only after a successful upload, and
                // CommonNotifyCallback ignores its result. onUploadSuccess fires without waiting
                // for it.
                if (isSendMail) {
                    backup.notifyBackupCompleted(gameUserId, new CommonNotifyCallback());
                }
                onUploadSuccess();
            }

            @Override
            public void onFail(final XflagException e) {
                onUploadFail(e);
            }
        });
        return true;
    }

    private void onUploadSuccess() {
        sendMessageToUnity(UnityResult.UPLOAD_SUCCESS, "0");
    }

    private void onUploadFail(final XflagException e) {
        sendMessageToUnity(UnityResult.UPLOAD_FAILED, String.valueOf(e.getCode()));
    }

    /**
     * True means only that the download was started. The result reaches Unity as RESTORE_SUCCESS
     * with the decoded content, or as RESTORE_FAILED with the error code.
     */
    private boolean restore() {
        if (!isInitialized || !isSignIn()) {
            return false;
        }
        Backup backup = new Backup(myDownloadTimeoutSeconds, myUploadTimeoutSeconds);
        backup.download(new DownloadCallback() {
            @Override
            public void onSuccess(@NonNull byte[] bytes) {
                onRestoreSuccess(bytes);
            }

            @Override
            public void onFail(final XflagException e) {
                onRestoreFail(e);
            }
        });
        return true;
    }

    private void onRestoreSuccess(@NonNull byte[] bytes) {
        // Decodes with the platform default charset, matching getBytes in upload.
        sendMessageToUnity(UnityResult.RESTORE_SUCCESS, new String(bytes));
    }

    private void onRestoreFail(final XflagException e) {
        sendMessageToUnity(UnityResult.RESTORE_FAILED, String.valueOf(e.getCode()));
    }

    /**
     * Unlike the other operations, this reports nothing: it returns silently when not signed in,
     * and CommonNotifyCallback discards the outcome.
     */
    private void restoreCompleteNotify(String gameUserId) {
        if (!isInitialized || !isSignIn()) {
            return;
        }
        Backup backup = new Backup(myDownloadTimeoutSeconds, myUploadTimeoutSeconds);
        backup.notifyRestoreCompleted(gameUserId, new CommonNotifyCallback());

    }

    /**
     * Returns null when not signed in, so Unity receives null rather than an empty string.
     */
    private String getUserId() {
        if (!isSignIn()) {
            return null;
        }
        return provider.getLogindAccount().getUserId();
    }

    /**
     * The account id given to Unity is the login email of the logged-in account, or null when not
     * signed in.
     */
    private String getAccountId() {
        if (!isSignIn()) {
            return null;
        }
        return provider.getLogindAccount().getLoginEmail();
    }

    @NonNull
    public static XFlagControl getInstance() {
        // No locking is used; the instance is created on the first call.
        if (instance == null) {
            instance = new XFlagControl();
        }
        return instance;
    }

    /**
     * Unity must call this before any other entry point; initWithConfig ignores repeat calls.
     */
    public static void initializeFromUnity(String sendObjectName, String clientId, String appKey, byte[] clientSecret, int environment, int myDownloadTimeoutSeconds, int myUploadTimeoutSeconds) {
        Log.d("XFlagControl", "initializeFromUnity");
        getInstance().initWithConfig(sendObjectName, clientId, appKey, clientSecret, environment, myDownloadTimeoutSeconds, myUploadTimeoutSeconds);
    }

    public static boolean checkInitializeFromUnity() {
        Log.d("XFlagControl", "checkInitializeFromUnity");
        return getInstance().isInitialized;
    }

    public static boolean requestSignInFromUnity(String language, String country) {
        return getInstance().signIn(language, country);
    }

    public static boolean checkSignInFromUnity() {
        Log.d("XFlagControl", "checkSignInFromUnity");
        return getInstance().isSignIn();
    }

    public static boolean requestSignOutFromUnity() {
        Log.d("XFlagControl", "requestSignOutFromUnity");
        return getInstance().signOut();
    }

    public static boolean requestUploadFromUnity(String gameUserId, String content, boolean isSendMail) {
        Log.d("XFlagControl", "requestUploadFromUnity");
        return getInstance().upload(gameUserId, content, isSendMail);
    }

    public static boolean requestRestoreFromUnity() {
        Log.d("XFlagControl", "requestRestoreFromUnity");
        return getInstance().restore();
    }

    public static void requestRestoreCompleteNotifyFromUnity(String gameUserId) {
        Log.d("XFlagControl", "requestRestoreCompleteNotifyFromUnity");
        getInstance().restoreCompleteNotify(gameUserId);
    }

    public static String requestGetUserIdFromUnity() {
        Log.d("XFlagControl", "requestGetUserIdFromUnity");
        return getInstance().getUserId();
    }

    public static String requestGetAccountIdFromUnity() {
        Log.d("XFlagControl", "requestGetAccountIdFromUnity");
        return getInstance().getAccountId();
    }

    /**
     * Integer codes Unity passes as the environment. fromType scans values() and throws for any
     * code without a match.
     */
    private enum XFGEnvironment {
        PRODUCTION(0),
        STAGING(1),
        SANDBOX(2);

        private final int type;

        XFGEnvironment(int type) {
            this.type = type;
        }

        public static XFGEnvironment fromType(int type) {
            for (XFGEnvironment environment : XFGEnvironment.values()) {
                if (environment.type == type) {
                    return environment;
                }
            }
            throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * Each constant carries the name of the Unity method that UnitySendMessage invokes on the
     * receiver object.
     */
    private enum UnityResult {
        SIGNIN_SUCCESS("OnSignInSuccess"),
        SIGNIN_CANCEL("OnSignInCancel"),
        SIGNIN_FAILED("OnSignInFailed"),
        UPLOAD_SUCCESS("OnUploadSuccess"),
        UPLOAD_FAILED("OnUploadFailed"),
        RESTORE_SUCCESS("OnRestoreSuccess"),
        RESTORE_FAILED("OnRestoreFailed");

        private final String resultName;

        UnityResult(String resultName) {
            this.resultName = resultName;
        }

        public String getResultName() {
            return resultName;
        }
    }

    /**
     * Discards both outcomes of completion notices, so Unity never learns whether a notice was
     * delivered.
     */
    class CommonNotifyCallback implements  NotifyCompletedCallback{
        @Override
        public void onSuccess(String userId) {}

        @Override
        public void onFail(XflagException e) {}
    }

}
